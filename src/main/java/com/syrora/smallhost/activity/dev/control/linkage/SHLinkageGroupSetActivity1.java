/*
 * Inflates the group linkage layout and reads the optional SHLinkageEntity from the "linkage_info"
 * bundle, clearing addTag and recording linkageId when an entity is present. The view, event and
 * data setup methods it calls in onCreate have empty bodies, so the screen fills no list and shows
 * no name of its own.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

/**
 * 组联动集合界面
 */
public class SHLinkageGroupSetActivity1 extends BaseActivity {

	@ViewInject(id = R.id.ly_group_add)
	PercentLinearLayout ly_group_add;
	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView iv_tap_right;
	@ViewInject(click = "onClick", id = R.id.ly_linkage_add)
	PercentLinearLayout ly_linkage_add;
	@ViewInject(click = "onClick", id = R.id.tv_linkage_delete)
	TextView tvDelete;
	@ViewInject(click = "onClick", id = R.id.lv_group_set)
	ListView listView;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	
	@ViewInject(id = R.id.etv_linkage_name)
	EditText etvLinkageName;

	private int linkageId;

	private SimpleListAdapter<SHLinkageOptEntity> adapter;

	/**
	 * Stays true unless an existing linkage entity is passed in, so it marks create mode.
	 */
	private boolean addTag = true;

	private SHLinkageEntity shLinkageEntity;

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {
	}

	private void initView() {
	}

	private void initEvent() {

	}

	private void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_linkage_group_info);
		// The key layout matches the other group linkage screen: the entity sits under
		// "linkage_info_entity" inside the "linkage_info" bundle.
		Bundle bundle = this.getIntent().getBundleExtra("linkage_info");
		if (bundle != null) {
			shLinkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
			if (shLinkageEntity != null) {
				addTag = false;
				linkageId = shLinkageEntity.getLinkageid();
			}
		}
		initView();
		initEvent();
		initData();
	}

}
