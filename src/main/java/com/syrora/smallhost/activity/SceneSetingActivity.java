/*
 * Shows three scene-editing fragments (device, combination and security) as tabs in one container
 * and switches between them. onCreate reads the scene id and device list from the scene_set_data
 * bundle and shows the device fragment. onClick moves the underline to the tapped tab, creates
 * that tab's fragment if needed, and calls switchFragment. switchFragment adds a fragment the
 * first time, with the shared bundle as its arguments; after that it only hides the others and
 * shows it. The public getters and setters expose the scene id and device list held by the
 * activity.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.fragment.SceneCombFragment;
import com.syrora.smallhost.fragment.SceneDevFragment;
import com.syrora.smallhost.fragment.SceneSecurityFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.List;

public class SceneSetingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.fl_select_comb)
	PercentFrameLayout fl_select_comb;
	@ViewInject(click = "onClick", id = R.id.fl_select_security)
	PercentFrameLayout fl_select_security;
	@ViewInject(click = "onClick", id = R.id.fl_select_dev)
	PercentFrameLayout fl_select_dev;
	@ViewInject(id = R.id.view_scene_comb_line)
	View viewCombLine;
	@ViewInject(id = R.id.view_scene_security_line)
	View viewSecurityLine;
	@ViewInject(id = R.id.view_scene_dev_line)
	View viewDevLine;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	private FragmentManager fragmentManager;
	/**
	 * Shared between methods: switchFragment opens a new transaction into this field and
	 * hideFragment adds to it, so hideFragment must only run after beginTransaction inside
	 * switchFragment.
	 */
	private FragmentTransaction transaction;
	private SceneDevFragment sceneDevFragment;
	private SceneCombFragment sceneCombFragment;
	private SceneSecurityFragment sceneSecurityFragment;
	/**
	 * The scene_set_data bundle from the launching Intent. It can be null, and then every fragment
	 * is added with null arguments.
	 */
	private Bundle bundle;
	private List<SHSceneDevSetEntity> sceneData;
	
	public List<SHSceneDevSetEntity> getSceneData() {
		return sceneData;
	}

	public void setSceneData(List<SHSceneDevSetEntity> sceneData) {
		this.sceneData = sceneData;
	}

	private int scene_id;
	
	public int getScene_id() {
		return scene_id;
	}

	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}

	/**
	 * Adds the fragment under its class name as tag, the same tag onCreate looks up. Arguments are
	 * set only on the first add, so an added fragment keeps its first bundle. An added fragment
	 * that is already visible gets an empty commit.
	 */
	private void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(R.id.ly_scene_base, fragment, fragment.getClass().getName());
			fragment.setArguments(bundle);
			hideFragment();
			transaction.show(fragment);
		} else {
			if (fragment.isHidden()) {
				hideFragment();
				transaction.show(fragment);
			}
		}
		// commitAllowingStateLoss lets a tab switch go through even after the state is saved, but
		// such a change can be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Queues a hide for every tab fragment that exists, even the one about to be shown. The show
	 * queued after it in the same transaction takes effect because operations apply in order.
	 */
	void hideFragment() {
		if (sceneDevFragment != null) {
			transaction.hide(sceneDevFragment);
		}
		if (sceneCombFragment != null) {
			transaction.hide(sceneCombFragment);
		}
		if (sceneSecurityFragment != null) {
			transaction.hide(sceneSecurityFragment);
		}
	}

	@Override
	protected void initViews() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.scene_setting));
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_scene_set);
		initViews();
		fragmentManager = context.getSupportFragmentManager();
		// With no extra, scene_id stays 0 and sceneData stays null.
		bundle = getIntent().getBundleExtra("scene_set_data");
		if (bundle!=null) {
			setScene_id(bundle.getInt("scene_id"));
			// The object stored under scene_dev_info must be a List of SHSceneDevSetEntity, or
			// this cast fails at runtime.
			setSceneData((List<SHSceneDevSetEntity>) bundle.getSerializable("scene_dev_info"));
		}
		// The device tab is created eagerly as the default. The other two are created on first
		// tap, so onClick needs no null check for this one.
		// Fragments restored by the fragment manager are picked up again by tag.
		sceneDevFragment = (SceneDevFragment) fragmentManager.findFragmentByTag(SceneDevFragment.class.getName());
		sceneCombFragment = (SceneCombFragment) fragmentManager.findFragmentByTag(SceneCombFragment.class.getName());
		sceneSecurityFragment = (SceneSecurityFragment) fragmentManager.findFragmentByTag(SceneSecurityFragment.class.getName());
		if (sceneDevFragment == null) {
			sceneDevFragment = new SceneDevFragment();
		}
		// The device tab is shown first. No underline visibility is set here, so the start state
		// comes from the layout.
		switchFragment(sceneDevFragment, bundle);
	}

	@Override
	public void onClick(View view) {
		// Each tab case shows its own underline, hides the other two, and passes this.bundle to
		// switchFragment. The back tab finishes and unknown ids return without a transaction.
		Fragment fragment = null;
		Bundle bundle = null;
		switch (view.getId()) {
		case R.id.fl_select_comb:
			viewCombLine.setVisibility(View.VISIBLE);
			viewDevLine.setVisibility(View.GONE);
			viewSecurityLine.setVisibility(View.GONE);
			if (sceneCombFragment == null) {
				sceneCombFragment = new SceneCombFragment();
			}
			fragment = sceneCombFragment;
			bundle = this.bundle;
			break;
		case R.id.fl_select_dev:
			viewDevLine.setVisibility(View.VISIBLE);
			viewCombLine.setVisibility(View.GONE);
			viewSecurityLine.setVisibility(View.GONE);
			fragment = sceneDevFragment;
			bundle = this.bundle;
			break;
		case R.id.fl_select_security:
			viewSecurityLine.setVisibility(View.VISIBLE);
			viewCombLine.setVisibility(View.GONE);
			viewDevLine.setVisibility(View.GONE);
			if (sceneSecurityFragment == null) {
				sceneSecurityFragment = new SceneSecurityFragment();
			}
			fragment = sceneSecurityFragment;
			bundle = this.bundle;
			break;
		case R.id.lv_left_tab:
			finish();
			return;
		default:
			return;
		}
		switchFragment(fragment, bundle);
	}
}
