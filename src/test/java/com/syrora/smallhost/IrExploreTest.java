package com.syrora.smallhost;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IrExploreTest extends IrTestCase {

    static void dump(View v, String indent) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_dev);
        Activity devs = next(settings);
        idle(Duration.ofSeconds(1));
        click(devs, R.id.ly_tap_right);
        Activity modify = next(devs);
        idle(Duration.ofSeconds(1));
        dump(modify.getWindow().getDecorView(), "");
        click(modify, R.id.dev_intelligent_household);
        idle(Duration.ofSeconds(1));
        click(modify, R.id.add_infrared_socket);
        Activity add = next(modify);
        idle(Duration.ofSeconds(1));
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        dump(add.getWindow().getDecorView(), "");
        click(add, R.id.button);
        idle(Duration.ofSeconds(1));
        dump(add.getWindow().getDecorView(), "");
    }
}
