/*
 * Receives JPush results for alias, tag-check, mobile-number and tag operations. Each result goes
 * to the shared JPushOperationHandler singleton first, and then to the superclass handler so the
 * library's default behaviour still runs.
 */
package com.syrora.smallhost.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * JPush 操作结果接收器，将别名、标签和手机号的操作结果转交给处理类
 * 
 */
public class JPushReceiver extends JPushMessageReceiver {

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage msg) {
		// getInstance() means results from every receiver instance reach the same handler object.
		JPushOperationHandler.getInstance().onAliasOperatorResult(context, msg);
		super.onAliasOperatorResult(context, msg);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage msg) {
		JPushOperationHandler.getInstance().onCheckTagOperatorResult(context, msg);
		super.onCheckTagOperatorResult(context, msg);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage msg) {
		JPushOperationHandler.getInstance().onMobileNumberOperatorResult(context, msg);
		super.onMobileNumberOperatorResult(context, msg);
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage msg) {
		JPushOperationHandler.getInstance().onTagOperatorResult(context, msg);
		super.onTagOperatorResult(context, msg);
	}
}
