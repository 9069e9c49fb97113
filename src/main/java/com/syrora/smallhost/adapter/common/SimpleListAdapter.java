/*
 * Generic list adapter that leaves row binding to subclasses through convert and highlights one
 * selected position. getView gets a holder from CommonViewHolder.get, lets the subclass fill it
 * for the item, then sets the row background to the selected colour or to transparent.
 * changeSelected stores the new position and redraws only when the position differs from the
 * current one.
 */
package com.syrora.smallhost.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrora.dorsavan.R;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {
    protected Context mContext; //相当于getActivity
    protected LayoutInflater mInflater; //初始化
    protected List<T> mDatas; //保存数据
    protected final int mItemLayoutId; //布局ID

    public SimpleListAdapter(Context context, List<T> mDatas, int itemLayoutId) { //初始化传递3个参数
        this.mContext = context; //this表示类对象
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        //这里的id就是position
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //得到一个真正的ViewHolder
        CommonViewHolder mCommonViewHolder = getViewHolder(position, convertView, parent);
        convert(mCommonViewHolder, getItem(position), position);

        convertView = mCommonViewHolder.getItemView();
        // Every row's background is set on each bind because a recycled view still has the colour
        // of the row it last showed.
        if(mSelect == position){
            convertView.setBackgroundResource(R.color.item_select);
        }else{
            convertView.setBackgroundResource(R.color.bg_transparency);
        }
        return convertView;
    }

    private CommonViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        //通过布局找到一个ViewHolder
        return CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    //界面显示时候用，把数据和界面关联起来
    public abstract void convert(CommonViewHolder helper, T item, int position);

    //重绘
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    //选中
    protected int mSelect = -1;

    //选择的item颜色改变
    public void changeSelected(int position) { //刷新方法
        // mSelect starts at -1, so no row is highlighted until a position is chosen; repeating the
        // current position causes no redraw.
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the list and does not notify, so the caller must call notifyDataSetChanged for
     * the grid or list to show the new data.
     */
    public void setmDatas(List<T> datas) {
        this.mDatas = datas;
    }

}
