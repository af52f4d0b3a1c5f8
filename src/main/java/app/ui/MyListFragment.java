/*
 * Shows a tabbed list screen: a ViewPager2 whose pages come from the inner adapter, joined to a
 * TabLayout by a TabLayoutMediator, with custom views as tab labels. The number of pages is
 * tabCount, which drops to 1 when login is disabled, leaving only the first page. onCreateView
 * builds the pager and publishes this fragment through the static instance, onViewCreated attaches
 * the tabs, and the page-change callback restyles every tab label so only the current page's tab
 * uses the selected font and color. onDestroyView clears the pager, adapter, app and static
 * instance.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.font.FontCache;
import app.media.Logger;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MyListFragment extends BaseListenFragment
{
    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so it is null whenever no view
     * of this fragment exists.
     */
    public static MyListFragment instance = null;
    public ViewPager2 pager = null;
    public MyListPagerAdapter pagerAdapter = null;
    /**
     * Positions 0 to 2 are the only ones for which createFragment returns a page, so a value above
     * 3 would make the pager ask for a null fragment.
     */
    public int tabCount = 3; // check if login enabled

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback()
    {
        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);

            MyListFragment mlFrag = MyListFragment.this;

            MyListFragment instance = mlFrag.getInstance();

            TabLayout lytTab = (TabLayout) mlFrag.rootView.findViewById(IdRes.lytTab);

            try
            {
                // Every tab is restyled, not only the old and new selection, because applyTabStyle
                // decides each tab's style from the pager's current item.
                for (int i = 0; i < lytTab.getTabCount(); i++)
                {
                    mlFrag.applyTabStyle(lytTab.getTabAt(i));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * A tab whose position equals the pager's current item gets the SemiBold font and the selected
     * color; every other tab gets the Regular font and the unselected color. Any failure, such as
     * a custom view that is not a TextView or a null pager, is caught and printed.
     */
    public final void applyTabStyle(@NonNull TabLayout.Tab tab)
    {
        try
        {
            TextView tt = (TextView) tab.getCustomView();
            if (tab.getPosition() == pager.getCurrentItem())
            {
                tt.setTypeface(FontCache.getTypeface("Montserrat-SemiBold.ttf"), Typeface.NORMAL);
                tt.setTextColor(getContext().getResources().getColor(ColorRes.my_list_tab_selected_text));
            }
            else
            {
                tt.setTypeface(FontCache.getTypeface("Montserrat-Regular.ttf"), Typeface.NORMAL);
                tt.setTextColor(getContext().getResources().getColor(ColorRes.my_list_tab_unselected_text));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public MyListFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MyListFragment.
     */
    public static MyListFragment newInstance()
    {
        MyListFragment fragment = new MyListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static MyListFragment getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_my_list, container, false);

        TabLayout lytTab = (TabLayout) rootView.findViewById(IdRes.lytTab);
        // These colors apply to the TabLayout's default tab text; the custom tab views are colored
        // separately by applyTabStyle.
        lytTab.setTabTextColors(
                app.getResources().getColor(ColorRes.my_list_tab_unselected_text),
                app.getResources().getColor(ColorRes.my_list_tab_selected_text)
        );

        // With login disabled, the adapter reports one item, so only the first page and its tab
        // exist.
        if (!app.isLoginEnabled())
        {
            tabCount = 1;
        }

        pager = (ViewPager2) rootView.findViewById(IdRes.pgrMyList);
        // FragmentStateAdapter built from a FragmentActivity uses that activity's fragment manager
        // and lifecycle for the pages. If no MainActivity instance exists, the pager gets no
        // adapter and no page callback.
        if (MainActivity.getMainActivityInstance() != null)
        {
            pagerAdapter = new MyListPagerAdapter(MainActivity.getMainActivityInstance());
            pager.setAdapter(pagerAdapter);
            pager.registerOnPageChangeCallback(pageChangeCallback);
            // Swiping is disabled, so pages change only when a tab is selected through the
            // mediator.
            pager.setUserInputEnabled(false);
        }


        instance = this;

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        pager = null;
        pagerAdapter = null;
        app = null;
        instance = null;

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        try
        {
            TabLayout tabLayout = view.findViewById(IdRes.lytTab);

            // The mediator creates one tab per adapter item. The configure strategy does nothing
            // because labels come from custom views. attach requires the pager to have an adapter;
            // without one it throws, and the catch below skips the whole block.
            TabLayoutMediator tlm = new TabLayoutMediator(
                    tabLayout,
                    pager,
                    new TabLayoutMediator.TabConfigurationStrategy()
                    {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
                        {
                        }
                    }
            );
            tlm.attach();

            // custom tab views are set once the mediator has created the tabs
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                // Each tab gets its label view from createTabView for its position. This works
                // only after attach, once the tabs exist.
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
            }


        } catch (Exception e)
        {
        }
    }

    public void scrollToTop()
    {
        Logger.d("SCR scrollToTop()");
    }

    public class MyListPagerAdapter extends FragmentStateAdapter
    {
        public MyListPagerAdapter(@NonNull FragmentActivity fragmentActivity)
        {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position)
        {
            // Each call builds a new page fragment; any position outside 0 to 2 returns null.
            switch (position)
            {
                case 0:
                    return new ContinueListeningFragment();
                case 1:
                    return new SubscriptionsFragment();
                case 2:
                    return new BookmarksFragment();
                case 3:
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount()
        {
            // Reads the outer fragment's tabCount each time it is called, so the value set in
            // onCreateView decides the page count.
            return tabCount;
        }

        public View createTabView(int position)
        {
            // Inflated without a parent, so layout parameters from the layout's root take effect
            // only once the TabLayout adds the view.
            View tabView = LayoutInflater.from(getContext()).inflate(LayoutRes.tab_my_list, null);
            TextView titleTV = tabView.findViewById(IdRes.txtTab);

            // Positions 0 to 2 take their text from the app's language strings, while position 3
            // uses a fixed literal. Any other position keeps the layout's default text.
            switch (position)
            {
                case 0:
                    titleTV.setText(app.getLanguageString("my_list_continue_listening"));
                    break;
                case 1:
                    titleTV.setText(app.getLanguageString("show_subscriptions"));
                    break;
                case 2:
                    titleTV.setText(app.getLanguageString("my_list_bookmarks"));
                    break;
                case 3:
                    String downloadsTitle = "*DOWNLOADS*";
                    titleTV.setText(downloadsTitle);
                    break;
            }

            return tabView;
        }

    }
}
