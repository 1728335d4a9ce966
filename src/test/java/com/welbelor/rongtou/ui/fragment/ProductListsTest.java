/*
 * Drives the home and invest tabs of the main screen with no login step. Each test waits for five
 * products, opens the filter popup from the title bar's right view, clicks radio buttons in the
 * fragment's popupView, submits, and waits for the reloaded row count. The home test reads the
 * private mPopupWindow field by reflection to check the popup's background colour. Both tests end
 * by pressing a row's apply button and expect the login screen to be the next activity started.
 */
package com.welbelor.rongtou.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.PopupWindow;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.ui.LoginActivity;
import com.welbelor.rongtou.ui.MainActivity;

import org.junit.Test;

public class ProductListsTest extends AppTestBase {

	/**
	 * Returns the text of one field in the row at the given position; the caller must have waited
	 * until that row exists.
	 */
	private static String title(MainActivity main, int list, int position, int titleId) {
		return text(row(main, list, position), titleId);
	}

	@Test
	public void homeListShowsProductsAndEachFilterReloadsIt() throws Exception {
		MainActivity main = open(MainActivity.class);
		int list = R.id.fragment_home_listView;
		waitFor(() -> rows(main, list) == 5);
		View first = row(main, list, 0);
		// The rows differ by state: row 0 shows the apply button, row 2 the completed mark and row
		// 4 the repaying mark.
		assertEquals("货物质押标", text(first, R.id.fragment_invest_item_icon));
		assertEquals("6.5%", text(first, R.id.item_home_recommend_rate));
		assertEquals("100000元", text(first, R.id.item_home_recommend_invsetMoney));
		assertEquals("已投25000元", text(first, R.id.item_home_recommend_buyCount));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_home_recommend_apply).getVisibility());
		assertEquals(View.VISIBLE, row(main, list, 2).findViewById(R.id.item_home_recommend_applyCompleted).getVisibility());
		assertEquals(View.VISIBLE, row(main, list, 4).findViewById(R.id.item_home_recommend_repaymenting).getVisibility());

		click(main, R.id.title_bar_right_view);
		// The fragment is looked up by its tab tag, "首页" here and "投资" in the invest test, so
		// renaming a tab tag breaks the lookup.
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
		java.lang.reflect.Field popup = HomeFragment.class.getDeclaredField("mPopupWindow");
		popup.setAccessible(true);
		// 0xFF999999 is an opaque grey, so the popup background must be a ColorDrawable of exactly
		// that colour.
		assertEquals(0xFF999999, ((ColorDrawable) ((PopupWindow) popup.get(home)).getBackground()).getColor());
		// Two filters are combined here, and together they leave a single product.
		home.popupView.findViewById(R.id.item_home_filter_radioButton_income_8p).performClick();
		home.popupView.findViewById(R.id.item_home_filter_radioButton_status_wbfk).performClick();
		home.popupView.findViewById(R.id.item_home_filter_submit).performClick();
		waitFor(() -> rows(main, list) == 1);
		assertEquals("货物质押融资(还款中)", title(main, list, 0, R.id.item_home_recommend_title));

		// Only the status filter goes back to all; the income button picked earlier stays checked,
		// so three rows remain.
		home.popupView.findViewById(R.id.item_home_filter_radioButton_status_all).performClick();
		home.popupView.findViewById(R.id.item_home_filter_submit).performClick();
		waitFor(() -> rows(main, list) == 3);
		main.findViewById(R.id.item_home_filter_radioButton_type_tyb).performClick();
		// The wait checks the title as well as the count, so it passes only once the list shows
		// the expected product.
		waitFor(() -> rows(main, list) == 1 && "新手体验标".equals(title(main, list, 0, R.id.item_home_recommend_title)));

		// No user is logged in, so applying starts the login screen; Robolectric's shadow records
		// that intent as the next started activity.
		row(main, list, 0).findViewById(R.id.item_home_recommend_apply).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void investListFiltersAndOpensTheDetail() throws Exception {
		MainActivity main = open(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		int list = R.id.fragment_invest_listView;
		waitFor(() -> rows(main, list) == 5);
		click(main, R.id.title_bar_right_view);
		InvestFragment invest = (InvestFragment) main.getSupportFragmentManager().findFragmentByTag("投资");
		invest.popupView.findViewById(R.id.item_home_filter_radioButton_type_zqzrb).performClick();
		invest.popupView.findViewById(R.id.item_home_filter_radioButton_money_10wp).performClick();
		invest.popupView.findViewById(R.id.item_home_filter_submit).performClick();
		scroll(main, list);
		waitFor(() -> rows(main, list) == 1);
		View row = row(main, list, 0);
		assertEquals("债权转让三期", text(row, R.id.invest_item_title));
		// The single match is fully invested: its amount reads 0元 and its completed mark is
		// visible.
		assertEquals("0元", text(row, R.id.invest_item_syje));
		assertEquals(View.VISIBLE, row.findViewById(R.id.invest_item_apply_completed).getVisibility());

		row.findViewById(R.id.invest_item_layout).performClick();
		// Tapping the row layout starts the detail screen with the product passed as the
		// serializable extra "financeInfo"; id 103 identifies the expected product.
		FinanceInfo info = (FinanceInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("financeInfo");
		assertEquals(103, info.FINANCING_ID);

		// The type button stays on its earlier choice while the money filter changes, and that
		// combination matches nothing. Setting the type back to all with the new money filter then
		// gives one row.
		invest.popupView.findViewById(R.id.item_home_filter_radioButton_money_1w).performClick();
		invest.popupView.findViewById(R.id.item_home_filter_submit).performClick();
		waitFor(() -> rows(main, list) == 0);
		invest.popupView.findViewById(R.id.item_home_filter_radioButton_type_all).performClick();
		invest.popupView.findViewById(R.id.item_home_filter_submit).performClick();
		waitFor(() -> rows(main, list) == 1);
		row(main, list, 0).findViewById(R.id.invest_item_apply).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
