/*
 * Grid adapter that draws one cell per learnable key entity. Each cell is sized from the grid's
 * current dimensions, and integer flags on the entity switch the visibility of the cell, its
 * label, its delete icon and its marker. The icon drawable is found by a name built from the key
 * id and the entity's keyHow value. Taps on a cell's delete icon are passed with the row position
 * to the registered OnLearnKeyDelListener, and setKeyEntities replaces the data and redraws.
 */
package com.syrora.smallhost.adapter.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirCopyActivity;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class IirLearnKeyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DevIirLearnKeyEntity> keyEntities;
    private OnLearnKeyDelListener learnKeyDelListener;
    private GridView gridView;
    /**
     * Called with the tapped delete icon view and the adapter position of its cell.
     */
    public interface OnLearnKeyDelListener{
        public void learnKeyDel(View v, int position);
    }

    public IirLearnKeyAdapter(Context context, ArrayList<DevIirLearnKeyEntity> keyEntities,GridView gv) {
        super();
        this.context = context;
        this.keyEntities = keyEntities;
        this.gridView = gv;
    }

    public void setLearnKeyDelListener(OnLearnKeyDelListener learnKeyDelListener){
        this.learnKeyDelListener = learnKeyDelListener;
    }

    /**
     * Unlike a plain setter, this redraws the grid at once.
     */
    public void setKeyEntities(ArrayList<DevIirLearnKeyEntity> keyEntities){
        this.keyEntities = keyEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keyEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return keyEntities.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views found once when a cell is inflated, then reused through the view tag when the
     * cell is recycled.
     */
    class ViewHolder {
        public PercentLinearLayout keyLayout;
        public ImageView keyIcon;
        public TextView keyLabel;
        public ImageView learnTagIcon;
        public ImageView deleteIcon;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            // With no parent given, the XML root's own layout parameters are not applied; the
            // cell's size is set on keyLayout below instead.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.dev_iir_learn_key_gv_widght, null);
            holder.keyLayout = (PercentLinearLayout) convertView.findViewById(R.id.dev_iir_learn_key_ll);
            holder.keyIcon = (ImageView) convertView.findViewById(R.id.dev_iir_learn_key_ig);
            holder.keyLabel = (TextView) convertView
                    .findViewById(R.id.dev_iir_learn_key_tv);
            holder.learnTagIcon = (ImageView) convertView.findViewById(R.id.dev_iir_copy_key_learn_tag);
            holder.deleteIcon = (ImageView) convertView.findViewById((R.id.dev_iir_copy_key_learn_del));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DevIirLearnKeyEntity entity = keyEntities.get(position);

        PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) holder.keyLayout.getLayoutParams();
        // Cells fill a 4-column by 5-row area, e.g. a 400 by 500 px grid gives 100 by 100 px
        // cells; before the grid is laid out its size is 0, so cells get zero size.
        layoutParams.width = gridView.getWidth()/4;
        layoutParams.height = gridView.getHeight()/5;
        holder.keyLayout.setLayoutParams(layoutParams);
        // uiTag 1 hides the cell but keeps its slot; a value other than 0 or 1 leaves whatever
        // visibility a recycled view already had, and the same holds for the showTv and rightShow
        // flags below.
        if(entity.getUiTag() == 1){//不显示
            convertView.setVisibility(View.INVISIBLE);
        }else if(entity.getUiTag() == 0){
            convertView.setVisibility(View.VISIBLE);
        }

        // The key id is used directly as an index into keyLearnArray for the label text.
        holder.keyLabel.setText(DevIirCopyActivity.keyLearnArray[entity.getKeyId()]);
        if (entity.getShowTv()==1){
            holder.keyLabel.setVisibility(View.INVISIBLE);
        }
        else if (entity.getShowTv()==0){
            holder.keyLabel.setVisibility(View.VISIBLE);
        }
        if(entity.getRightShow()==1){
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }else if(entity.getRightShow()==0){
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }
        // keyHow 0 shows the marker icon; any other value hides it.
        if(entity.getKeyHow()==0){  //key是否已经学习过
            holder.learnTagIcon.setVisibility(View.VISIBLE);
        }else{
            holder.learnTagIcon.setVisibility(View.INVISIBLE);
        }
        int with;
        int keyid = entity.getKeyId();
        // Keys 60 to 74 reuse the icons of keys 45 to 59 by subtracting 15, e.g. key 62 uses icon
        // 47.
        if(entity.getKeyId()>59 && entity.getKeyId()<75){ //60~74号键使用45~59号键的图标
            with = (entity.getKeyId())-15;
        }else{
            with = keyid;
        }
        // Looks up a drawable named dev_iir_copy_key_learn_<with>_<keyHow>, e.g. key 62 with
        // keyHow 1 gives dev_iir_copy_key_learn_47_1; getIdentifier returns 0 when no drawable has
        // that name.
        int keyIcon = this.context.getResources().getIdentifier("dev_iir_copy_key_learn_" + with + "_" + entity.getKeyHow(),
                "drawable", this.context.getApplicationInfo().packageName);
        holder.keyIcon.setBackgroundResource(keyIcon);
        holder.keyIcon.setTag(entity);
        // A new listener is set on every bind so that the captured position matches the row a
        // recycled cell now shows.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("happy","---------------------------------------long ");
                if (learnKeyDelListener != null){
                    learnKeyDelListener.learnKeyDel(v,position);
                }
            }
        });

        return convertView;
    }
}
