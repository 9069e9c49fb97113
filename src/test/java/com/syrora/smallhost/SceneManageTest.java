/*
 * Exercises the scene list. A new scene named like an existing one is refused with a message,
 * while a fresh name is added and confirmed in a dialog. The new scene is then renamed and deleted
 * through its tile's popup menu. The manage screen swaps fragments in one container, so each step
 * waits on the fragment on top as well as on the grid or the host's scene table.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.fragment.SceneManageFragment;
import com.syrora.smallhost.fragment.SceneModifyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Scenes are added, renamed and deleted; a taken name is refused. */
public class SceneManageTest extends SceneTestCase {

    @Test
    public void scenesAreAddedRenamedAndDeleted() {
        Activity main = openMainOnHost();
        home.addScene("Evening", 3);
        FragmentActivity manage = openSceneList(main);
        AdapterView<?> grid = manage.findViewById(R.id.gv_room_manage);

        click(top(manage), R.id.ly_tap_right);
        waitUntil("the new-scene screen", () -> top(manage) instanceof SceneModifyFragment);
        type(top(manage), R.id.etv_room_name, "Evening");
        click(top(manage), R.id.ly_tap_right);
        // Evening is already taken, so saving must show the same-name toast and leave the edit
        // screen open.
        waitUntil("the taken-name message", () -> string(R.string.tip_name_same).equals(toastText()));
        type(top(manage), R.id.etv_room_name, "Reading");
        click(top(manage), R.id.ly_tap_right);
        // Waits until the latest dialog is one that has a finish button, then closes it through
        // that button.
        waitUntil("the added message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        // Four scenes are expected after the add, and the host's scene with id 3 must be the new
        // Reading.
        waitUntil("the scene list", () -> top(manage) instanceof SceneManageFragment && grid.getCount() == 4);
        assertEquals("Reading", scene(3).getString("scenename"));

        clickItem(grid, 3);
        // A tile click opens the popup menu held in PopupDialogs.popup, and its modify entry leads
        // back to the edit fragment.
        PopupDialogs.popup.getContentView().findViewById(R.id.tv_dialog_modify).performClick();
        waitUntil("the edit screen", () -> top(manage) instanceof SceneModifyFragment);
        type(top(manage), R.id.etv_room_name, "Reading lamp");
        click(top(manage), R.id.ly_tap_right);
        waitUntil("the new name", () -> "Reading lamp".equals(scene(3).getString("scenename")));
        waitUntil("the new name shown", () -> top(manage) instanceof SceneManageFragment
                && "Reading lamp".equals(((SHSceneInfoEntity) grid.getItemAtPosition(3)).getScenename()));

        clickItem(grid, 3);
        PopupDialogs.popup.getContentView().findViewById(R.id.tv_dialog_delete).performClick();
        waitUntil("the scene gone", () -> grid.getCount() == 3);
        // After the delete, the host has no scene with id 3 and the grid is back to three.
        assertEquals(null, scene(3));
    }
}
