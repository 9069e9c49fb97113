/*
 * Holds one inflated list row and a cache of its child views, so an adapter can reuse a recycled
 * row without searching the view tree again. get either inflates a new row and tags it with a
 * fresh holder, or takes the holder back from a recycled view's tag. findView then fills a
 * per-holder map from view id to view as ids are first asked for.
 */
package com.syrora.smallhost.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
    private final SparseArray<View> viewCache;
    private View itemView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.viewCache = new SparseArray<View>();
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);//item的布局
        // get depends on this tag to recover the holder from a recycled convertView.
        this.itemView.setTag(this); //把ViewHolder作为tag，可获取到ViewHolder
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
            int position) {
        //判断是否获取到缓存的布局，null表示没获取到，自己创建
        if(convertView == null) { //convertView回传回的item
            //利用创建好的布局，获得得到一个holder
            return new CommonViewHolder(context, parent, layoutId, position);
        } else { //直接复用这个已经创建好的convertView
            //利用convertView ，得到一个holder
            return (CommonViewHolder) convertView.getTag();
        }
    }

    //返回item布局
    public View getItemView() {
        return itemView;
    }

    //根据id返回控件，并缓存
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = this.viewCache.get(viewId);
        if(view == null) {
            view = this.itemView.findViewById(viewId);
            // An id that is not found is stored as null, so the next call for it searches again.
            this.viewCache.put(viewId, view);
        }
        return (T) view;
    }

}
