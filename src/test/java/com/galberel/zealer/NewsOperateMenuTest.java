/*
 * Checks that NewsOperateMenu shows as a floating, dialog-styled window and that a click on any of
 * its four share buttons finishes it, building a fresh menu for each button.
 */
package com.galberel.zealer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * The share menu NewsOperateMenu.
 */
public class NewsOperateMenuTest extends AppTestBase {

	@Test
	public void eachShareButtonClosesTheDialogStyledMenu() {
		int[] buttons = { R.id.share_through_mail, R.id.share_through_sinaweibo,
				R.id.share_through_tencentweibo, R.id.share_through_easyweibo };
		for (int button : buttons) {
			NewsOperateMenu menu = Robolectric.buildActivity(NewsOperateMenu.class).setup().get();
			assertTrue(menu.getWindow().isFloating());
			menu.findViewById(button).performClick();
			assertTrue(menu.isFinishing());
		}
	}
}
