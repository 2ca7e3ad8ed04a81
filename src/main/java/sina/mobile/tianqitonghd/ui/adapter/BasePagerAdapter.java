/*
 * Abstract ViewPager adapter that keeps two parallel lists. Each WeatherData passed to addItem
 * gets a page view, built right away by the subclass's createPageView and stored at the same index
 * in views. The page count comes from items, and destroyItem removes the cached view for a
 * position from its container. Subclasses supply page creation and titles, and may override the
 * page-selected and data-changed hooks.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.WeatherData;

/**
 * 基础ViewPager Adapter，已实现缓存视图，需要实现具体的viewpager的创建和初始化
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	protected ArrayList items = new ArrayList();// 视图内容列表，一项就是一个viewpager要展现的项目
	protected ArrayList views = new ArrayList();// 视图缓存列表
	protected Context context = TqtHDApplication.appContext;// 上下文
	
	public BasePagerAdapter() {
		
	}
	
	/**
	 * 清空所有item和view
	 */
	public void clear(){
		items.clear();
		views.clear();
	}
	
	public void addItem(WeatherData item){
		
		// A null item is skipped before either list grows, so items and views always stay the same
		// length.
		if(item != null){
			items.add(item);
			View view = createPageView();
			views.add(view);
		}
	}
	/**
	 * 创建一个viewpager中要展现的View，并初始化
	 */
	abstract View createPageView();


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up by position in views, not taken from the passed object, and it
		// stays in views after removal.
		container.removeView((View)views.get(position));
		
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public abstract String getPageTitle(int currentPosition);
	
	
	/**
	 * viewpager 切换时调用
	 * @param currentPage
	 */
	public void onPageSelected(int currentPage) {
		
	}
	
	/**
	 * 更新当前页面的数据显示
	 * @param weatherData
	 */
	public void onItemChanged(WeatherData weatherData) {
		
	}
}
