/*
 * Serves as the main screen, switching between the home, news, scene and user fragments in one container
 * by hiding and showing them instead of replacing them. Each fragment is created once, added with
 * a tag and kept in a field. After the activity is recreated, the fragment is found again by its
 * tag. mCurrPage records which page is visible, and setMenuSelected keeps the bottom icons in step
 * with it. The "type" extra chooses the first page, and a new intent re-runs that choice.
 */
package com.dalnotra.DalnotraSmart.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.ui.home.HomeFragment;
import com.dalnotra.DalnotraSmart.ui.news.NewsFragment;
import com.dalnotra.DalnotraSmart.ui.scene.SceneFragment;
import com.dalnotra.DalnotraSmart.ui.user.UserFragment;

import java.util.List;

public class MainActivity extends BaseActivity {
    private static final String TAG_HOME = "home";
    private static final String TAG_NEWS = "news";
    private static final String TAG_SCENE = "scene";
    private static final String TAG_USER = "user";
    private static int TIME_TO_WAIT = 3000;
    private static final int PAGE_HOME = 0;
    private static final int PAGE_NEWS = 1;
    private static final int PAGE_SCENE = 2;
    private static final int PAGE_USER = 3;
    /**
     * Taken when the activity object is created and used for every transaction.
     */
    private FragmentManager fm = this.getSupportFragmentManager();
    HomeFragment frag_home;
    NewsFragment frag_news;
    SceneFragment frag_scene;
    UserFragment frag_user;
    /**
     * Compared in setFragmentSelected so that tapping the icon of the visible page does nothing.
     */
    int mCurrPage = PAGE_HOME;
    private long lastEventTime;

    @BindView(R.id.im_menu_home)
    ImageView imMenuHome;
    @BindView(R.id.im_menu_news)
    ImageView imMenuNews;
    @BindView(R.id.im_menu_scene)
    ImageView imMenuScene;
    @BindView(R.id.im_menu_user)
    ImageView imMenuUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        ButterKnife.bind(this);
        initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that initFragment reads its "type" extra instead of the one the
        // activity was started with.
        setIntent(intent);
        initFragment();
    }

    private void initFragment() {
        String type = getIntent().getStringExtra("type");
        // A type of "2" opens news; any other value, or no extra, opens home.
        if ("2".equals(type)) {
            mCurrPage = PAGE_NEWS;
        } else {
            mCurrPage = PAGE_HOME;
        }
        setMenuSelected(mCurrPage);
        FragmentTransaction ft = fm.beginTransaction();
        // Hides every fragment the manager holds, including ones restored after recreation, so
        // that only the chosen page shows.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); ++i) {
                ft.hide(fragments.get(i));
            }
        }
        if (mCurrPage == PAGE_NEWS) {
            getNewsFragment(ft);
        } else {
            getHomeFragment(ft);
        }
        ft.commit();
    }

    @OnClick(R.id.im_menu_home)
    void switchToHome() {
        setFragmentSelected(PAGE_HOME);
    }

    @OnClick(R.id.im_menu_news)
    void switchToNews() {
        setFragmentSelected(PAGE_NEWS);
    }

    @OnClick(R.id.im_menu_scene)
    void switchToScene() {
        setFragmentSelected(PAGE_SCENE);
    }

    @OnClick(R.id.im_menu_user)
    void switchToUser() {
        setFragmentSelected(PAGE_USER);
    }

    void setFragmentSelected(int page) {
        if (mCurrPage != page) {
            setMenuSelected(page);
            FragmentTransaction ft = fm.beginTransaction();
            // Hides the page being left. getCurrFragment gives null for a page whose fragment was
            // never made, so the null check is needed.
            if (getCurrFragment(mCurrPage) != null) {
                ft.hide(getCurrFragment(mCurrPage));
            }
            if (page == PAGE_HOME) {
                getHomeFragment(ft);
            } else if (page == PAGE_NEWS) {
                getNewsFragment(ft);
            } else if (page == PAGE_SCENE) {
                getSceneFragment(ft);
            } else if (page == PAGE_USER) {
                getUserFragment(ft);
            }
            mCurrPage = page;
            // Runs the transaction at once, so the fragment is added before the next tap checks
            // isAdded.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    void getHomeFragment(FragmentTransaction ft) {
        // The cached field is used only while it is attached. Otherwise the tag lookup finds a
        // fragment the manager restored, and a new one is added only when none exists.
        if (frag_home != null && frag_home.isAdded()) {
            ft.show(frag_home);
        } else {
            frag_home = (HomeFragment) fm.findFragmentByTag(TAG_HOME);
            if (frag_home == null) {
                frag_home = new HomeFragment();
                ft.add(R.id.frag_container, frag_home, TAG_HOME);
            } else {
                ft.show(frag_home);
            }
        }
    }

    void getNewsFragment(FragmentTransaction ft) {
        if (frag_news != null && frag_news.isAdded()) {
            ft.show(frag_news);
        } else {
            frag_news = (NewsFragment) fm.findFragmentByTag(TAG_NEWS);
            if (frag_news == null) {
                frag_news = new NewsFragment();
                ft.add(R.id.frag_container, frag_news, TAG_NEWS);
            } else {
                ft.show(frag_news);
            }
        }
    }

    void getSceneFragment(FragmentTransaction ft) {
        if (frag_scene != null && frag_scene.isAdded()) {
            ft.show(frag_scene);
        } else {
            frag_scene = (SceneFragment) fm.findFragmentByTag(TAG_SCENE);
            if (frag_scene == null) {
                frag_scene = new SceneFragment();
                ft.add(R.id.frag_container, frag_scene, TAG_SCENE);
            } else {
                ft.show(frag_scene);
            }
        }
    }

    void getUserFragment(FragmentTransaction ft) {
        if (frag_user != null && frag_user.isAdded()) {
            ft.show(frag_user);
        } else {
            frag_user = (UserFragment) fm.findFragmentByTag(TAG_USER);
            if (frag_user == null) {
                frag_user = new UserFragment();
                ft.add(R.id.frag_container, frag_user, TAG_USER);
            } else {
                ft.show(frag_user);
            }
        }
    }

    /**
     * Clears all four icons first so that exactly one is selected; any unknown page falls back to
     * home.
     */
    private void setMenuSelected(int page) {
        imMenuHome.setSelected(false);
        imMenuNews.setSelected(false);
        imMenuScene.setSelected(false);
        imMenuUser.setSelected(false);
        switch (page) {
            case PAGE_HOME:
                imMenuHome.setSelected(true);
                break;
            case PAGE_NEWS:
                imMenuNews.setSelected(true);
                break;
            case PAGE_SCENE:
                imMenuScene.setSelected(true);
                break;
            case PAGE_USER:
                imMenuUser.setSelected(true);
                break;
            default:
                imMenuHome.setSelected(true);
                break;
        }
    }

    /**
     * Returns null for an unknown page and for a page whose fragment has not been created.
     */
    private Fragment getCurrFragment(int pos) {
        Fragment frag = null;
        switch (pos) {
            case PAGE_HOME:
                frag = frag_home;
                break;
            case PAGE_NEWS:
                frag = frag_news;
                break;
            case PAGE_SCENE:
                frag = frag_scene;
                break;
            case PAGE_USER:
                frag = frag_user;
                break;
            default:
                break;
        }
        return frag;
    }

    @Override
    public void onBackPressed() {
        // Uses the same double-press rule as the loading screen: a second Back within 3000 ms ends
        // the activity and its process.
        long currentEventTime = System.currentTimeMillis();
        if (currentEventTime - lastEventTime > TIME_TO_WAIT) {
            ToastUtils.showShort("请再按一次Back键退出!");
            lastEventTime = currentEventTime;
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Runtime.getRuntime().gc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the home and user fragments only, when they exist.
        if (frag_home != null) {
            frag_home.onActivityResult(requestCode, resultCode, data);
        }
        if (frag_user != null) {
            frag_user.onActivityResult(requestCode, resultCode, data);
        }
    }
}
