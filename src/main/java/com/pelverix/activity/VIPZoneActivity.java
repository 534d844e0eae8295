/*
 * Runs the VIP zone screen: a recycler list of VIP cards under an inflated header, with a custom
 * title bar that fades in as the list scrolls. onCreate builds the header before attaching the
 * card adapter, then loads cards in two chained tasks, type 0 and then type 2. The two tasks share
 * one progress dialog and one adapter refresh at the end. Footer, header and back views share one
 * click handler that picks its action by comparing the clicked view. Card page-view names gathered
 * in a static list are reported as tracking events when the screen is destroyed.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.VipCardAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VipCard;
import com.pelverix.model.VipInfo;
import com.pelverix.task.VipCardLoadTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class VIPZoneActivity extends SupperActivity implements View.OnClickListener
{

    @InjectView(R.id.act_vip_zone_bar)
    RelativeLayout titleBar;

    @InjectView(R.id.act_vip_zone_action_title)
    TextView titleText;

    @InjectView(R.id.act_vip_zone_action_back)
    View backView;

    @InjectView(R.id.act_vip_zone_list)
    private FamiliarRecyclerView recyclerView;

    @InjectView(R.id.act_vip_zone_footer_search_rl)
    private View searchView;

    @InjectView(R.id.act_vip_zone_footer_classify_rl)
    private View classifyView;

    private VipCardAdapter cardAdapter;

    private View headerView;

    private View privilegeView;

    private View headerImageView;

    private TextView headerButton;

    /**
     * Sum of every dy the scroll listener has seen, used as the list's scroll offset from the top.
     */
    private int scrollY = 0;

    /**
     * Header height in pixels. It stays 0 until the scroll listener reads a laid-out header.
     */
    private float headerHeight = 0;

    /**
     * This list is static, so names added through addPvName are shared by every instance of this
     * screen; onDestroy reports them and then drops the list.
     */
    private static ArrayList<String> pvNames = new ArrayList<>();

    public static Intent createIntent(Context context)
    {
        return new Intent(context, VIPZoneActivity.class);
    }


    @Override
    protected int getContentView()
    {
        return R.layout.act_vip_zone;
    }

    @Override
    protected boolean useCustomTitleBar()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initHeader();
        // The title starts fully transparent and is revealed only by the scroll listener.
        titleText.setAlpha(0);
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        classifyView.setOnClickListener(this);
        cardAdapter = new VipCardAdapter(this);
        recyclerView.setAdapter(cardAdapter);

        setupScrollListener();
        loadVipCards();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (cardAdapter != null)
        {
            cardAdapter.destroy();
        }

        // Each distinct collected name becomes one tracking event, with the name as the parameter
        // value.
        if (pvNames != null && pvNames.size() > 0)
        {
            for (String name : pvNames)
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("VIP_Card_PV", name);
                EventTracker.trackEventWithParams(this, "VIP_Card_PV", params);
            }
        }

        // Nulling the list ends this batch; addPvName creates a fresh list on its next call.
        pvNames = null;
    }

    private void setupScrollListener()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // The height is read lazily. Before the header has a non-zero height this check
                // repeats on every scroll.
                if (headerHeight == 0)
                {
                    headerHeight = headerView.getHeight() * 1.0f;
                }
                scrollY += dy;
                int argb;
                // Example: with a 400 px header and scrollY of 100, fraction is 0.25, the bar
                // alpha is (int) 63.75 = 63 and the title alpha is 0.25. From 400 px on, both stay
                // fully opaque.
                float fraction = scrollY / headerHeight;
                if (fraction < 1.0f)
                {
                    argb = Color.argb((int) (255 * fraction), 82, 155, 255);
                    titleText.setAlpha(fraction);
                }
                else
                {
                    argb = Color.argb(255, 82, 155, 255);
                    titleText.setAlpha(1.0f);
                }

                titleBar.setBackgroundColor(argb);
            }
        });
    }

    private void initHeader()
    {
        // The status bar is set up before the header is inflated and padded below it.
        initStatusBar();
        // Inflated against the recycler to get its layout params, but not attached; addHeaderView
        // adds it further down.
        headerView = layoutInflater.inflate(R.layout.header_vip_zone_list, recyclerView, false);
        privilegeView = headerView.findViewById(R.id.header_vip_zone_jump_tq);
        headerImageView = headerView.findViewById(R.id.header_vip_zone_imageView);
        headerButton = (TextView) headerView.findViewById(R.id.header_vip_zone_btn);
        VipInfo vipInfo = UserManager.getVipInfo();
        // A positive free time gives the renewal label, otherwise the opening label. Null VIP info
        // counts as no VIP.
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0)
        {
            headerButton.setText("续期VIP");
        }
        else
        {
            headerButton.setText("开通VIP");
        }

        // When the status bar colour can be set, it is made transparent. Both header and title bar
        // are then padded down by its height so their content sits below it.
        if(EventTracker.canSetStatusBarColor()){
            int statusBarHeight = getStatusBarHeight();
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            headerView.setPadding(0, headerView.getPaddingTop() + statusBarHeight, 0, headerView.getPaddingBottom());
            titleBar.setPadding(0,statusBarHeight,0,0);
        }

        privilegeView.setOnClickListener(this);
        headerButton.setOnClickListener(this);

        recyclerView.addHeaderView(headerView);
        DisplayMetrics dm = new DisplayMetrics();
        ScreenUtil.getDisplay(this).getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The banner keeps a 2.4:1 width-to-height ratio; for example, a 1080 px wide screen gives
        // a 450 px tall image.
        int headerImageHeight = (int) (screenWidth / 2.4f);
        ViewGroup.LayoutParams layoutParams = headerImageView.getLayoutParams();
        layoutParams.height = headerImageHeight;
    }

    private void loadVipCards()
    {
        // Type 0 cards load first. onFinally starts the type 2 load whether this one succeeded or
        // failed, so the dialog opened here is closed only by the second task.
        new VipCardLoadTask(this, 0)
        {
            @Override
            protected void onSuccess(Object result) throws Exception
            {
                addCards((List<VipCard>) result);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            // Cards with no books are dropped. The adapter is not notified here; the second task
            // does that once for both batches.
            protected void addCards(List<VipCard> vipCards) throws Exception
            {
                super.onSuccess(vipCards);
                if (vipCards == null || vipCards.size() == 0) return;
                for (VipCard card : vipCards)
                {
                    if (card.getBooks() != null && card.getBooks().size() > 0)
                    {
                        cardAdapter.addItem(card, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                loadSecondaryVipCards();
            }
        }.execute();
    }

    private void loadSecondaryVipCards()
    {
        new VipCardLoadTask(this, 2)
        {
            @Override
            protected void onSuccess(Object result) throws Exception
            {
                addCards((List<VipCard>) result);
            }

            protected void addCards(List<VipCard> vipCards) throws Exception
            {
                super.onSuccess(vipCards);
                if (vipCards == null || vipCards.size() == 0) return;
                for (VipCard card : vipCards)
                {
                    if (card.getBooks() != null && card.getBooks().size() > 0)
                    {
                        cardAdapter.addItem(card, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                // The single refresh shows the cards from both tasks together, after which the
                // dialog from the first task is closed.
                cardAdapter.notifyDataSetChanged();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity, and a click on any other view does nothing.
        if (v == searchView)
        {
            startActivity(VIPZoneSearchActivity.createIntent(this));
            logEvent("VIP_Search");
        }
        else if (v == classifyView)
        {
            startActivity(VIPExclusiveCategoryActivity.createIntent(this));
            logEvent("VIP_Category");
        }
        else if (v == privilegeView)
        {
            startActivity(BarHasSharedWebActivity.createIntent(this, "VIP特权详情", "https://d.bookapp.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable", false));
            logEvent("VIP_Privilege");
        }
        else if (v == headerButton)
        {
            startActivity(VipOpenActivity.createIntent(this, false));
        }
        else if (v == backView)
        {
            finish();
        }
    }

    private List<VipCard> moveFavoriteToTop(List<VipCard> vipCards)
    {
        if (vipCards == null || vipCards.size() == 1) return vipCards;
        int favoriteId = UserManager.getHobbyId();
        VipCard vipCard = null;
        for (VipCard card : vipCards)
        {
            if (card.getHobbyIdByName() == favoriteId)
            {
                vipCard = card;
            }
        }
        if (vipCard != null)
        {
            vipCards.remove(vipCard);
            vipCards.add(0, vipCard);
        }
        return vipCards;
    }

    private void logEvent(String eventId){
        EventTracker.trackEvent(this,eventId);
    }


    /**
     * Adds each name only once, however often it is reported, and recreates the list if onDestroy
     * has nulled it.
     */
    public static void addPvName(String pvName)
    {
        if (pvNames == null)
        {
            pvNames = new ArrayList<>();
        }
        if (!pvNames.contains(pvName))
        {
            pvNames.add(pvName);
        }
    }
}
