/*
 * Customizes a Material toolbar so that its height is fixed, a logo replaces the navigation
 * button, its action items are restyled and placed by hand, and its title and subtitle are
 * repositioned and optionally centered. onMeasure forces the height and styles each action item
 * and the overflow button. onLayout then moves the logo, calls layoutMenuItems to place the items
 * from the end edge inward, shrinks the action menu view to their total width, and fits the
 * collapsed text, title and subtitle into the space that is left. Per-item state is kept by menu
 * index: mAvatarList holds optional avatars drawn over items, and mMenuItemWidths holds widths
 * recorded during layout, which getActionViewWidth reads later. Child views are found again on
 * each pass by scanning children by type or content. In night mode inside an app bar, elevation
 * and surface color are set on attach, and they follow the bar's scroll offset when the toolbar
 * sits inside a collapsing layout.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriAvatar;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;

public class FioriToolbar extends MaterialToolbar {
    /**
     * Dimensions are loaded once in init. The int fields are truncated from the float pixel
     * values, while mIconPadding and mIconEdgePadding keep their fractions until they are cast at
     * each use.
     */
    protected int mToolbarHeight;
    protected int mToolbarMargin;
    protected int mTitleStartPadding;
    protected int mTitleEndPadding;
    protected float mIconPadding;
    protected float mIconEdgePadding;
    protected int mIconThreshold;
    protected int mTitleOffset;
    protected int mSubtitleOffset;
    protected int mCollapsedTitleOffset;

    protected int mIconWidth;
    protected int mIconSize;
    /**
     * Holds the navigation icon while a logo is shown. onMeasure clears the real navigation icon
     * in that case and puts this one back once the logo is gone.
     */
    protected Drawable mNavIcon;
    /**
     * True when the last setLogo call received a non-null drawable. While it is set,
     * setIsTextCentered(false) is refused.
     */
    protected boolean mIsLogoDisplayed;
    protected boolean mIsCentered;
    /**
     * Pinned by default. onMeasure passes this value to setIsPinned on every pass, so the scroll
     * flags are rewritten each time.
     */
    protected boolean mIsPinned = true;
    protected boolean mShowOverflow = true;
    /**
     * AppBarLayout scroll flags derived from mIsPinned. The value stays zero until setIsPinned
     * first runs.
     */
    protected int mScrollMode;

    /**
     * One slot per menu index. A non-null avatar marks that action item as an avatar item.
     * setItemIsAvatar pads the list with null entries up to the index it is given.
     */
    protected ArrayList<FioriAvatar> mAvatarList = new ArrayList<FioriAvatar>();
    /**
     * Widths recorded per menu index by layoutMenuItems, including any gap placed before a text
     * item. Items that were not laid out record zero. The list is rebuilt on every call and read
     * by getActionViewWidth.
     */
    protected ArrayList<Integer> mMenuItemWidths = new ArrayList<>();
    /**
     * Used by getLogoView to make the logo focusable only while touch exploration is on.
     */
    private AccessibilityManager mAccessibilityManager;
    /**
     * Kept so that onDetachedFromWindow can remove the same listener instance that
     * onAttachedToWindow registered.
     */
    private AppBarLayout.OnOffsetChangedListener mOffsetChangedListener;

    public FioriToolbar(@NonNull Context context) {
        this(context, null);
    }

    public FioriToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public FioriToolbar(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);

        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // init must run before setMinimumHeight below, because that call reads mToolbarHeight,
        // which init loads.
        init();
        setTitleTextAppearance(context, R.style.TextAppearance_Fiori_Toolbar_Headline_Collapsed);
        setSubtitleTextAppearance(context, R.style.TextAppearance_Fiori_Subtitle3);
        // MaterialColors returns the theme attribute's color, or the given resource color when the
        // theme does not define the attribute.
        setSubtitleTextColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t1, getResources().getColor(R.color.sap_ui_field_text_color)));
        // Removes the extra inset between the navigation icon and the title, since onMeasure and
        // onLayout manage title positions themselves.
        setContentInsetStartWithNavigation(0);
        setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s1, getResources().getColor(R.color.sap_ui_list_background, null)));
        setMinimumHeight(mToolbarHeight);
    }

    /**
     * Reads every dimension that the measure and layout code uses. getDimension returns pixels for
     * the current display as a float.
     */
    private void init() {
        mToolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        mToolbarMargin = (int) getResources().getDimension(R.dimen.toolbar_margin);
        mTitleStartPadding = (int) getResources().getDimension(R.dimen.toolbar_title_start_padding);
        mTitleEndPadding = (int) getResources().getDimension(R.dimen.toolbar_title_end_padding);
        mIconWidth = (int) getResources().getDimension(R.dimen.toolbar_icon_width);
        mIconSize = (int) getResources().getDimension(R.dimen.toolbar_icon_size);
        mIconPadding = getResources().getDimension(R.dimen.toolbar_icon_padding);
        mIconEdgePadding = getResources().getDimension(R.dimen.toolbar_icon_edge_padding);
        mIconThreshold = (int) getResources().getDimension(R.dimen.toolbar_icon_threshold);
        mTitleOffset = (int) getResources().getDimension(R.dimen.toolbar_title_offset);
        mSubtitleOffset = (int) getResources().getDimension(R.dimen.toolbar_subtitle_offset);
        mCollapsedTitleOffset = (int) getResources().getDimension(R.dimen.toolbar_collapsed_title_offset);
    }

    @Override
    public void setLogo(int resLogo) {
        // The resource id is resolved through AppCompatResources and routed to the Drawable
        // overload, so both overloads update the logo flag and centering the same way.
        setLogo(AppCompatResources.getDrawable(getContext(), resLogo));
    }

    @Override
    public void setLogo(Drawable logo) {
        super.setLogo(logo);
        // A non-null logo forces centered text. Clearing the logo resets only the flag and leaves
        // the text centered until setIsTextCentered(false) is called.
        if (logo != null) {
            setIsTextCentered(true);
            mIsLogoDisplayed = true;
        } else {
            mIsLogoDisplayed = false;
        }
    }

    public boolean isLogoDisplayed() {
        return mIsLogoDisplayed;
    }

    /**
     * Set whether the text (title and subtitle) is placed at the center or at the start. The text cannot be moved
     * away from the center while the logo is being displayed.
     */
    public void setIsTextCentered(boolean textCenter) {
        // The text changes only when the new value differs and the request is not an uncentering
        // while a logo is shown. For example, with a logo shown and the text centered, a call with
        // false passes the first test but fails the second, so nothing changes.
        if (mIsCentered != textCenter && !(mIsLogoDisplayed && !textCenter)) {
            mIsCentered = textCenter;
            setTitleCentered(mIsCentered);
            setSubtitleCentered(mIsCentered);
        }
    }

    /**
     * Return whether the text (title and subtitle) is placed at the center or at the start.
     */
    public boolean isTextCentered() {
        return mIsCentered;
    }

    /**
     * Show or hide the overflow button. It will be shown by default.
     */
    public void setShowOverflowButton(boolean show) {
        if (mShowOverflow != show) {
            mShowOverflow = show;
            // If the menu view or its overflow button does not exist yet, only the flag changes.
            // onMeasure and onLayout read the flag on their next pass.
            View overflowButton = getOverflowMenuButton();
            if (overflowButton != null) {
                overflowButton.setVisibility(mShowOverflow ? View.VISIBLE : View.GONE);
                requestLayout();
            }
        }
    }

    /**
     * Return whether the overflow button is currently set to be visible or not.
     */
    public boolean isOverflowButtonShown() {
        return mShowOverflow;
    }

    /**
     * Ensure that the collapse mode is "pin" and the toolbar height is the fixed toolbar height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reapplies the scroll flags on each pass, so AppBarLayout params assigned after
        // construction still receive them.
        setIsPinned(mIsPinned);

        // With a logo present, the navigation icon is stored aside and hidden, and the title start
        // margin becomes the toolbar margin to leave room for the logo.
        if (getLogo() != null) {
            if (getNavigationIcon() != null) {
                // Only a non-null icon is stored, so a later pass, when the icon is already
                // cleared, keeps the saved one.
                mNavIcon = getNavigationIcon();
            }
            setNavigationIcon(null);
            setTitleMarginStart(mToolbarMargin);
        } else {
            // The saved icon is restored only when no icon is set, so an icon the caller set while
            // no logo showed is kept.
            if (getNavigationIcon() == null) {
                setNavigationIcon(mNavIcon);
            }
            setTitleMarginStart(0);
        }

        // The incoming height spec is ignored, and the toolbar is always measured at exactly
        // mToolbarHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mToolbarHeight, MeasureSpec.EXACTLY));

        // The item list has one entry per menu index and holds null where no ActionMenuItemView
        // exists. It is itself null when there is no ActionMenuView.
        ArrayList<ActionMenuItemView> menuItemList = getActionMenuItemList();
        ActionMenuView actionMenuView = getActionMenuView();
        View overflowMenuButton = getOverflowMenuButton();

        // Without a visible overflow button, the last shown item takes the outer toolbar margin
        // itself.
        if (overflowMenuButton == null || !mShowOverflow) {
            if (menuItemList != null) {
                // The last item shown, not the last menu-view child, gets the toolbar margin at its end.
                int lastItemIndex = menuItemList.size() - 1;
                // Walks back over null slots. It stops at index zero even when that slot is null,
                // in which case no item gets the margin.
                while (lastItemIndex > 0 && menuItemList.get(lastItemIndex) == null) {
                    --lastItemIndex;
                }
                for (int i = 0; i < menuItemList.size(); ++i) {
                    ActionMenuItemView currentItem = menuItemList.get(i);
                    if (currentItem != null) {
                        currentItem.setPadding(
                                (int) mIconPadding,
                                currentItem.getPaddingTop(),
                                i == lastItemIndex ? mToolbarMargin : (int) mIconPadding,
                                currentItem.getPaddingBottom());
                        currentItem.setGravity(Gravity.CENTER);
                        currentItem.setTextAppearance(R.style.TextAppearance_Fiori_Button_Flat);
                        currentItem.setBackgroundResource(R.drawable.fiori_toolbar_ripple_rectangle);
                        currentItem.setAllCaps(false);

                        // Menu index i matches list index i because getActionMenuItemList yields
                        // exactly one entry per menu item.
                        Drawable itemIcon = actionMenuView.getMenu().getItem(i).getIcon();
                        // Avatar items drop their own icon, because layoutMenuItems draws a
                        // FioriAvatar over them, and they use a circular ripple. Other items with
                        // bitmap icons get a recolored copy.
                        if (mAvatarList.size() > i && mAvatarList.get(i) != null) {
                            currentItem.setIcon(null);
                            currentItem.setBackgroundResource(R.drawable.fiori_toolbar_ripple_circle);
                        } else if (itemIcon instanceof BitmapDrawable) {
                            currentItem.setIcon(convertToColoredImage((BitmapDrawable) itemIcon));
                        }
                    }
                }
            }
        } else {
            // Here the overflow button carries the outer margin at its end, so every item gets
            // symmetric icon padding.
            overflowMenuButton.setPaddingRelative(
                    (int) mIconPadding,
                    overflowMenuButton.getPaddingTop(),
                    mToolbarMargin,
                    overflowMenuButton.getPaddingBottom());

            // For example, padding 12, icon size 24 and margin 16 give a 52 px button. onLayout
            // reads this measured width to place the button at the menu view's end.
            int overflowMenuButtonTotalWidth = (int) (mIconPadding + mIconSize + mToolbarMargin);

            measureChildFixed(overflowMenuButton, overflowMenuButtonTotalWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            if (menuItemList != null) {
                for (int i = 0; i < menuItemList.size(); ++i) {
                    ActionMenuItemView currentItem = menuItemList.get(i);
                    if (currentItem != null) {
                        currentItem.setPadding(
                                (int) mIconPadding,
                                currentItem.getPaddingTop(),
                                (int) mIconPadding,
                                currentItem.getPaddingBottom());
                        currentItem.setGravity(Gravity.CENTER);
                        currentItem.setTextAppearance(R.style.TextAppearance_Fiori_Button_Flat);
                        currentItem.setBackgroundResource(R.drawable.fiori_toolbar_ripple_rectangle);
                        currentItem.setAllCaps(false);

                        Drawable itemIcon = actionMenuView.getMenu().getItem(i).getIcon();
                        if (mAvatarList.size() > i && mAvatarList.get(i) != null) {
                            currentItem.setIcon(null);
                            currentItem.setBackgroundResource(R.drawable.fiori_toolbar_ripple_circle);
                        } else if (itemIcon instanceof BitmapDrawable) {
                            currentItem.setIcon(convertToColoredImage((BitmapDrawable) itemIcon));
                        }
                    }
                }
            }
        }

        // Inside a CollapsingToolbarLayout, pin mode keeps the toolbar in place while the layout
        // collapses.
        if (getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) getLayoutParams();
            if (params != null) {
                params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
            }
        }

        // Runs on every measure, so a parent AppBarLayout keeps lift-on-scroll even if it is
        // changed elsewhere.
        forceLiftOnScroll();
    }

    /**
     * Using the default layout but make sure that the logo, menu items, title and subtitle are correctly placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The default Toolbar layout runs first. The code below only moves the resulting children,
        // so anything it does not touch stays where Toolbar placed it.
        super.onLayout(changed, l, t, r, b);

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        ImageButton navigationButton = getNavigationButton();
        // The logo view is found by matching the current logo drawable by identity.
        ImageView logoView = getLogoView(getLogo());
        if (logoView != null) {
            if (isRtl) {
                // The logo sits one toolbar margin in from the start edge, which is the right edge
                // in RTL.
                logoView.layout(getWidth() - mToolbarMargin - logoView.getWidth(), logoView.getTop(),
                        getWidth() - mToolbarMargin, logoView.getBottom());
            } else {
                logoView.layout(mToolbarMargin, logoView.getTop(),
                        logoView.getWidth() + mToolbarMargin, logoView.getBottom());
            }
        }

        ArrayList<ActionMenuItemView> menuItemList = getActionMenuItemList();
        ActionMenuView actionMenuView = getActionMenuView();
        View overflowMenuButton = getOverflowMenuButton();
        View collapsedTextView = getCollapsedTextView();
        if (menuItemList != null) {
            // This first pass yields the total width of the visible items, which is used to resize
            // the menu view.
            int menuItemsTotalWidth = layoutMenuItems(overflowMenuButton, menuItemList, actionMenuView, mShowOverflow, isRtl);
            if (isRtl) {
                // The menu view is shrunk to exactly the items' total width and pinned to the
                // start edge in RTL or the end edge otherwise. For example, with a width of 1080
                // and a total of 200 in LTR, the menu view spans 880 to 1080.
                actionMenuView.layout(0, actionMenuView.getTop(),
                        menuItemsTotalWidth, actionMenuView.getBottom());
            } else {
                actionMenuView.layout(getWidth() - menuItemsTotalWidth, actionMenuView.getTop(),
                        getWidth(), actionMenuView.getBottom());
            }

            if (overflowMenuButton != null && mShowOverflow) {
                // The coordinates are relative to the menu view, so in LTR the button's right edge
                // meets the menu view's right edge, because the menu view is menuItemsTotalWidth
                // wide.
                int overflowMenuButtonLeft = isRtl ? 0 : menuItemsTotalWidth - overflowMenuButton.getMeasuredWidth();
                overflowMenuButton.layout(overflowMenuButtonLeft, overflowMenuButton.getTop(),
                        overflowMenuButtonLeft + overflowMenuButton.getMeasuredWidth(), overflowMenuButton.getBottom());
            }

            if(collapsedTextView != null) {
                int textViewLeft = collapsedTextView.getLeft();
                int textViewRight = collapsedTextView.getRight();
                // The collapsed text starts after the logo if one is shown, otherwise after the
                // navigation button. textViewRight keeps their left edge for the RTL case.
                if (logoView != null) {
                    textViewLeft = logoView.getRight();
                    textViewRight = logoView.getLeft();
                } else if (navigationButton != null) {
                    textViewLeft = navigationButton.getRight();
                    textViewRight = navigationButton.getLeft();
                }
                // The collapsed text spans from the menu view's edge plus the end padding to the
                // logo or navigation edge, and its bottom is pulled up by mCollapsedTitleOffset.
                if (isRtl) {
                    collapsedTextView.layout(actionMenuView.getRight() + mTitleEndPadding, collapsedTextView.getTop(),
                            textViewRight, collapsedTextView.getBottom() - mCollapsedTitleOffset);
                } else {
                    collapsedTextView.layout(textViewLeft, collapsedTextView.getTop(),
                            actionMenuView.getLeft() - mTitleEndPadding, collapsedTextView.getBottom() - mCollapsedTitleOffset);
                }
            }

            // Items are placed again after the menu view moved. Their start point reads
            // actionMenuView.getWidth() and avatar positions add actionMenuView.getLeft(), and
            // both changed at the layout above. The recorded widths are rebuilt as well.
            layoutMenuItems(overflowMenuButton, menuItemList, actionMenuView, mShowOverflow, isRtl);
        }

        TextView titleTextView = getTitleView(getTitle());
        TextView subtitleTextView = getSubtitleView(getSubtitle());

        // Titles are measured with an unspecified height, so only their width is constrained.
        int parentHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Without a menu view nothing more is done, because the title bounds come from its edges.
        // Inside a FioriCollapsingToolbar that has a collapsed text view, the title and subtitle
        // are left as placed above.
        if (actionMenuView == null) {
            return;
        } else if (getParent() instanceof FioriCollapsingToolbar) {
            if (collapsedTextView != null) {
                return;
            }
        }

        // The default span runs from the toolbar start to the menu view's left edge minus the end
        // padding. RTL mirrors it from the menu view's right edge.
        int titleLeft = 0;
        int titleRight = actionMenuView.getLeft() - mTitleEndPadding;

        if (isRtl) {
            titleLeft = actionMenuView.getRight() + mTitleEndPadding;
        }

        if (titleTextView != null) {
            int left = titleLeft;
            int right = titleRight;

            // When start-aligned, the view keeps its own start edge from the default layout, and
            // only its end edge stretches to the edge of the span.
            if (!mIsCentered) {
                if (isRtl) {
                    right = titleTextView.getRight();
                } else {
                    left = titleTextView.getLeft();
                }
                titleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            } else {
                // When centered, the span is mirrored around the screen's center. For example,
                // with a display width of 1080 and right = 900 in LTR, left becomes 180, so 180 to
                // 900 is centered on 540.
                if (isRtl) {
                    right = getResources().getDisplayMetrics().widthPixels - left;
                } else {
                    left = getResources().getDisplayMetrics().widthPixels - right;
                }
                titleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            }

            // The width is forced to exactly the computed span, so the text alignment set above
            // applies across the whole span.
            measureChildFixed(titleTextView, right - left, parentHeightSpec);
            // The title is raised by its offset and the subtitle lowered by its own, which spreads
            // the two lines apart.
            titleTextView.layout(left, titleTextView.getTop() - mTitleOffset,
                    right, titleTextView.getBottom());
        }

        // Inside a FioriCollapsingToolbar only the title is placed here
        if (subtitleTextView != null && !(getParent() instanceof FioriCollapsingToolbar)) {
            int left = titleLeft;
            int right = titleRight;

            // The subtitle follows the same start-aligned or centered rules as the title.
            if (!mIsCentered) {
                if (isRtl) {
                    right = subtitleTextView.getRight();
                } else {
                    left = subtitleTextView.getLeft();
                }
                subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            } else {
                if (isRtl) {
                    right = getResources().getDisplayMetrics().widthPixels - left;
                } else {
                    left = getResources().getDisplayMetrics().widthPixels - right;
                }
                subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            }

            measureChildFixed(subtitleTextView, right - left, parentHeightSpec);
            // Both edges move down by mSubtitleOffset, so the subtitle keeps its height, while the
            // title above grew upward by mTitleOffset.
            subtitleTextView.layout(left, subtitleTextView.getTop() + mSubtitleOffset,
                    right, subtitleTextView.getBottom() + mSubtitleOffset);
        }
    }

    /**
     * Lay out action menu items, excluding the overflow button, and record the width taken by each of them. Return
     * the total width of the menu items (and overflow button) that are visible.
     */
    private @Px int layoutMenuItems(View overflowMenuButton, ArrayList<ActionMenuItemView> menuItemList, ActionMenuView actionMenuView, boolean showOverflow, boolean isRtl) {
        // Coordinates are relative to actionMenuView, whose children the items are. Items are
        // visited from the highest menu index down, so in LTR the cursor moves left from the end,
        // and in RTL it moves right from the overflow button.
        boolean isOverflowEnabled = (overflowMenuButton != null && showOverflow);
        // itemRight starts at the overflow button's left edge when it is shown, otherwise at the
        // menu view's right edge. In RTL itemLeft starts past the overflow button's
        // width instead.
        int itemRight = isOverflowEnabled ? overflowMenuButton.getLeft() : actionMenuView.getWidth();
        int itemLeft = isOverflowEnabled ? overflowMenuButton.getMeasuredWidth() : 0;
        // The total starts with the overflow button's width whenever the button is shown.
        int totalChildWidth = isOverflowEnabled ? overflowMenuButton.getMeasuredWidth() : 0;
        // Marks the first non-null item visited. Only that item may receive the edge padding.
        boolean lastItem = true;
        // afterIcon is true when the neighbour just placed is an icon, avatar or the overflow
        // button. A text item then gets the text-to-icon gap; after another text item it gets the
        // text-to-text gap.
        boolean afterIcon = isOverflowEnabled;

        // Reset to one zero per menu index, so the slots line up with menuItemList.
        mMenuItemWidths.clear();
        for (int i = 0; i < menuItemList.size(); ++i) {
            mMenuItemWidths.add(0);
        }

        for (int i = menuItemList.size() - 1; i >= 0; --i) {
            int widthOfCurrentItem = 0;
            ActionMenuItemView currentItemView = menuItemList.get(i);
            if (currentItemView != null) {
                int top = currentItemView.getTop();
                int bottom = currentItemView.getBottom();
                // The icon is read from the item data rather than the view, so avatar items whose
                // view icon onMeasure cleared still provide it.
                Drawable itemIcon = currentItemView.getItemData().getIcon();

                // For example, in LTR with no overflow, a menu width of 300, an icon width of 48
                // and an edge padding of 16, the last icon item spans 236 to 300 and is 64 wide,
                // and the next item ends at 236.
                int edgePadding = lastItem ? (int)mIconEdgePadding : 0;

                if (mAvatarList.size() > i && mAvatarList.get(i) != null) {
                    // Items showing an expanded action view are neither placed nor counted, so
                    // they record a width of zero.
                    if (!actionMenuView.getMenu().getItem(i).isActionViewExpanded()) {
                        if (isRtl) {
                            itemRight = mIconWidth + itemLeft + (isOverflowEnabled ? 0 : edgePadding);
                        } else {
                            itemLeft = itemRight - mIconWidth - (isOverflowEnabled ? 0 : edgePadding);
                        }
                        widthOfCurrentItem = itemRight - itemLeft;
                        currentItemView.layout(itemLeft, top, itemRight, bottom);

                        FioriAvatar iconAvatar = mAvatarList.get(i);
                        // The avatar is a child of the toolbar, so the item's menu-relative left
                        // is shifted by the menu view's left. iconTop centers the avatar
                        // vertically: for example, (56 - 24) / 2 = 16.
                        int iconLeft = actionMenuView.getLeft() + currentItemView.getLeft() + (int) mIconPadding;
                        int iconTop = (mToolbarHeight - mIconSize) / 2;

                        // The avatar is added to the toolbar on the first layout that needs it,
                        // and only once.
                        if (iconAvatar.getParent() == null) {
                            addView(iconAvatar);
                        }

                        iconAvatar.layout(iconLeft, iconTop,
                                iconLeft + mIconSize, iconTop + mIconSize);

                        // Bitmap icons become the avatar image, recolored, with the item text
                        // hidden. Other icons are used as they are once the avatar has an image or
                        // text view.
                        if (itemIcon instanceof BitmapDrawable) {
                            currentItemView.setText(null);
                            iconAvatar.setImage(convertToColoredImage((BitmapDrawable) itemIcon));
                        } else if (iconAvatar.getImage() != null || iconAvatar.getImageTextView() != null) {
                            currentItemView.setText(null);
                            iconAvatar.setImage(itemIcon);
                            if(iconAvatar.getAvatarImage()!=null)
                                iconAvatar.getAvatarImage().refreshViews();
                        } else if (iconAvatar.getImage() == null && iconAvatar.getImageTextView() == null && currentItemView.getText() == null) {
                            // When there is no image, no text view and no item text, the item
                            // title is shown as text instead.
                            currentItemView.setText(currentItemView.getItemData().getTitle());
                        }

                        // Both cursors continue from the edge of the item just placed
                        if (!isRtl) {
                            itemRight = itemLeft;
                        }
                        itemLeft = itemRight;
                        afterIcon = true;
                    }
                } else {
                    if (itemIcon == null) {
                        String itemTitle = currentItemView.getItemData().getTitle().toString();
                        // The width is the larger of the icon width and the measured title, plus
                        // the padding on both sides. For example, a 70 px title with an icon width
                        // of 48, padding 12 and no edge padding gives 70 + 24 = 94.
                        float itemWidth = Math.max(mIconWidth, currentItemView.getPaint().measureText(itemTitle)) + mIconPadding * 2 + (isOverflowEnabled ? 0 : edgePadding);
                        if (!lastItem || isOverflowEnabled) {
                            // The gap applies to every text item except the first one placed when
                            // no overflow is shown. Its size depends on whether an icon or a text
                            // item sits on the end side.
                            int textViewGap = (int) (afterIcon ? getResources().getDimension(R.dimen.toolbar_text_icon_padding) : getResources().getDimension(R.dimen.toolbar_text_text_padding));
                            // For an expanded item, the gap is recorded in its slot, but the
                            // cursor and the total do not move.
                            if (!actionMenuView.getMenu().getItem(i).isActionViewExpanded()) {
                                if (isRtl) {
                                    itemLeft = itemLeft + textViewGap;
                                } else {
                                    itemRight = itemRight - textViewGap;
                                }
                                totalChildWidth = totalChildWidth + textViewGap;
                            }
                            // The gap is stored in this item's slot, then its own width is added
                            // below. The recorded width therefore includes the space before the
                            // item.
                            mMenuItemWidths.set(i, textViewGap);
                        }

                        if (!actionMenuView.getMenu().getItem(i).isActionViewExpanded()) {
                            if (isRtl) {
                                itemRight = (int) (itemLeft + itemWidth);
                            } else {
                                itemLeft = (int) (itemRight - itemWidth);
                            }
                            widthOfCurrentItem = itemRight - itemLeft;
                            currentItemView.layout(itemLeft, top, itemRight, bottom);
                            if (!isRtl) {
                                itemRight = itemLeft;
                            }
                            itemLeft = itemRight;
                            afterIcon = false;
                        }
                    } else {
                        if (!actionMenuView.getMenu().getItem(i).isActionViewExpanded()) {
                            if (isRtl) {
                                itemRight = mIconWidth + itemLeft + (isOverflowEnabled ? 0 : edgePadding);
                            } else {
                                itemLeft = itemRight - mIconWidth - (isOverflowEnabled ? 0 : edgePadding);
                            }
                            widthOfCurrentItem = itemRight - itemLeft;
                            currentItemView.layout(itemLeft, top, itemRight, bottom);
                            if (!isRtl) {
                                itemRight = itemLeft;
                            }
                            itemLeft = itemRight;
                            afterIcon = true;
                        }
                    }
                }
                // Expanded items add nothing to the total, which the caller uses as the menu
                // view's width.
                if (!actionMenuView.getMenu().getItem(i).isActionViewExpanded()) {
                    totalChildWidth = totalChildWidth + widthOfCurrentItem;
                }
                mMenuItemWidths.set(i, mMenuItemWidths.get(i) + widthOfCurrentItem);
                // Any non-null item clears lastItem, even an expanded one, so later items get no
                // edge padding.
                lastItem = false;
            }
        }

        return totalChildWidth;
    }

    /**
     * Returns the width available to the action view at the given index. For a recorded index,
     * this is the toolbar width minus the recorded widths of all other items, capped by the space
     * on the title side of the menu view, less mTitleEndPadding. For example, in LTR with a width
     * of 1080, widths {94, 0, 64} and index 1: 1080 - 158 = 922, the menu's left edge of 880 gives
     * min 880, and a padding of 16 leaves 864. Beyond the recorded widths only the cap applies.
     */
    public @Px int getActionViewWidth(int index) {
        int actionViewWidth = 0;

        if (mMenuItemWidths.size() <= index) {
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // In RTL the space lies to the right of the menu view, or spans the full width
                // when there is no menu view.
                actionViewWidth = getWidth() - (getActionMenuView() != null ? getActionMenuView().getRight() : 0);
                actionViewWidth = actionViewWidth - mTitleEndPadding;
            } else {
                actionViewWidth = getActionMenuView() != null ? getActionMenuView().getLeft() : getWidth();
                actionViewWidth = actionViewWidth - mTitleEndPadding;
            }
        } else {
            int widthWithoutOtherActionViews = getWidth();
            for (int i = 0; i < mMenuItemWidths.size(); ++i) {
                if (i != index) {
                    widthWithoutOtherActionViews = widthWithoutOtherActionViews - mMenuItemWidths.get(i);
                }
            }
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                actionViewWidth = Math.min(getWidth() - (getActionMenuView() != null ? getActionMenuView().getRight() : 0), widthWithoutOtherActionViews);
                actionViewWidth = actionViewWidth - mTitleEndPadding;
            } else {
                actionViewWidth = Math.min(getActionMenuView() != null ? getActionMenuView().getLeft() : getWidth(), widthWithoutOtherActionViews);
                actionViewWidth = actionViewWidth - mTitleEndPadding;
            }
        }

        return actionViewWidth;
    }

    /**
     * Convert a normal image into a colored one, in particular for avatar.
     */
    protected FioriToolbarDrawable convertToColoredImage(BitmapDrawable inputDrawable) {
        // The bitmap is handed over through a static field of FioriToolbarDrawable, set just
        // before the drawable is created.
        FioriToolbarDrawable.mProfilePic = inputDrawable.getBitmap();
        return new FioriToolbarDrawable(getResources());
    }

    /**
     * Set the toolbar to be pinned at the top of the screen or not.
     */
    public void setIsPinned(boolean isPinned) {
        mIsPinned = isPinned;
        // Pinned mode adds EXIT_UNTIL_COLLAPSED to the scroll, enter-always and snap flags that
        // both modes share.
        if (mIsPinned) {
            mScrollMode = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
        } else {
            mScrollMode = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
        }

        // The flags reach the layout only under an AppBarLayout. Otherwise only mScrollMode is
        // kept, for getScrollMode.
        if (getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) getLayoutParams();
            if (params != null) {
                params.setScrollFlags(mScrollMode);
                // Setting the params again makes the view pick up the changed flags and request a
                // layout.
                setLayoutParams(params);
            }
        }
    }

    /**
     * Returns whether the toolbar is pinned at the top of the screen or not.
     */
    public boolean isPinned() {
        return mIsPinned;
    }

    /**
     * Return the scroll flags of this toolbar, which depend on whether it is pinned or not.
     */
    public int getScrollMode() {
        return mScrollMode;
    }

    /**
     * Set whether a certain action menu item is an avatar.
     *
     * @param index    the index of the action in the menu
     * @param isAvatar set to be true to turn on the feature
     */
    public void setItemIsAvatar(int index, boolean isAvatar) {
        // The list is padded with nulls so that index becomes a valid slot. For example, size 1
        // and index 3 add three null entries.
        if (mAvatarList.size() <= index) {
            for (int i = mAvatarList.size(); i <= index; i++) {
                mAvatarList.add(null);
            }
        }
        FioriAvatar savedAvatar = mAvatarList.get(index);
        if (isAvatar) {
            if (savedAvatar == null) {
                // A new avatar is only created and sized here. layoutMenuItems adds it to the
                // toolbar during the next layout.
                savedAvatar = new FioriAvatar(getContext());
                savedAvatar.setImageSize(mIconSize);
                savedAvatar.setImageOutlineShape(1);
            }
            mAvatarList.set(index, savedAvatar);
        } else {
            if (savedAvatar != null) {
                // The avatar view is taken out of the toolbar so that it no longer draws over the
                // item.
                this.removeView(savedAvatar);
            }
            mAvatarList.set(index, null);
        }
        // Layout must run again so that onMeasure and layoutMenuItems restyle and place the item.
        requestLayout();
        invalidate();
    }

    /**
     * Return the saved avatar list, which is ordered by the index of the action item.
     */
    public ArrayList<FioriAvatar> getAvatarList() {
        // Returns the field itself, so changes a caller makes to the list affect the next layout.
        return mAvatarList;
    }

    /**
     * Return the avatar at the given index in the menu.
     */
    public FioriAvatar getAvatar(int index) {
        if (mAvatarList.size() > index) {
            return mAvatarList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Return the navigation button from this toolbar.
     */
    protected ImageButton getNavigationButton() {
        // Returns the first ImageButton child in child order.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof ImageButton) {
                return (ImageButton) view;
            }
        }
        return null;
    }

    /**
     * Return the logo view from this toolbar.
     */
    protected ImageView getLogoView(Drawable logo) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == logo) {
                    // Finding the logo also updates its focusability: it is focusable only while
                    // touch exploration is enabled.
                    if (mAccessibilityManager != null) {
                        view.setFocusable(mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled());
                    }
                    return imageView;
                }
            }
        }
        return null;
    }

    /**
     * Return the title view from this toolbar.
     */
    protected TextView getTitleView(CharSequence title) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence viewText = textView.getText();
                // TextUtils.equals compares the text content, and the first child whose text
                // matches is returned.
                if (TextUtils.equals(viewText, title)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Return the subtitle view from this toolbar.
     */
    protected TextView getSubtitleView(CharSequence subtitle) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence viewText = textView.getText();
                if (TextUtils.equals(viewText, subtitle)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Return the ActionMenuView from this toolbar.
     */
    protected ActionMenuView getActionMenuView() {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof ActionMenuView) {
                return (ActionMenuView) view;
            }
        }
        return null;
    }

    /**
     * Return a ordered list of all the menu ActionMenuItemView from this toolbar.
     */
    protected ArrayList<ActionMenuItemView> getActionMenuItemList() {
        ActionMenuView actionMenuView = getActionMenuView();
        if (actionMenuView != null) {
            ArrayList<ActionMenuItemView> actionMenuItemList = new ArrayList<>();
            Menu menu = actionMenuView.getMenu();
            int viewIndex = 0;

            // Returns one entry per menu index, with null for hidden items, items in the overflow and
            // items showing their own action view. viewIndex advances past each child that belongs
            // to the item, so visible items map onto menu-view children in order.
            for (int i = 0; i < menu.size(); ++i) {
                if (menu.getItem(i).isVisible()) {
                    View view = actionMenuView.getChildAt(viewIndex);
                    // An item view counts only when its item data is this very MenuItem.
                    if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData() == menu.getItem(i)) {
                        actionMenuItemList.add((ActionMenuItemView) view);
                        viewIndex++;
                    } else {
                        // A child that is this item's own action view is skipped without adding an
                        // entry.
                        if (view != null && view == menu.getItem(i).getActionView()) {
                            viewIndex++;
                        }
                        actionMenuItemList.add(null);
                    }
                } else {
                    actionMenuItemList.add(null);
                }
            }

            return actionMenuItemList;
        } else {
            return null;
        }
    }

    /**
     * Return the MenuItem with the given index in the menu.
     */
    public MenuItem getMenuItem(int index) {
        ActionMenuView actionMenuView = getActionMenuView();
        if (actionMenuView != null) {
            Menu menu = actionMenuView.getMenu();
            // An index past the menu's end yields null rather than an exception.
            if (menu != null && menu.size() > index) {
                return menu.getItem(index);
            }
        }
        return null;
    }

    /**
     * Return the overflow menu button from this toolbar.
     */
    protected View getOverflowMenuButton() {
        ActionMenuView actionMenuView = getActionMenuView();
        if (actionMenuView != null) {
            for (int i = 0; i < actionMenuView.getChildCount(); ++i) {
                View view = actionMenuView.getChildAt(i);
                // The first child of the menu view that is not an item view is taken as the
                // overflow button.
                if (!(view instanceof ActionMenuItemView)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Return the child view showing the collapsed text from this toolbar, if any.
     */
    protected View getCollapsedTextView() {
        for(int i = 0; i < getChildCount(); i++){
            View view = getChildAt(i);
            View overflowMenuButton = getOverflowMenuButton();
            // ImageView excludes the logo and the navigation button, since ImageButton extends
            // ImageView. AppCompatTextView excludes the title and subtitle, leaving any other
            // added child.
            if(!(view instanceof ImageView)
                    && !(view instanceof AppCompatTextView)
                    && !(view instanceof ActionMenuView)
                    && !(view instanceof FioriAvatar)
                    && !(view == overflowMenuButton)){
                return view;
            }
        }
        return null;
    }

    /**
     * Force the lift on scroll property of the parent AppBarLayout to be true.
     */
    protected void forceLiftOnScroll() {
        ViewParent parent = getParent();
        // Only a direct AppBarLayout parent is affected.
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).setLiftOnScroll(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The surface adjustments below apply only in night mode.
        if (Utility.isNightMode(getContext())) {
            if (getParent() instanceof AppBarLayout) {
                // Directly under an AppBarLayout, the toolbar gets a fixed elevation and the
                // surface color that matches it.
                float elevation = getResources().getDimension(R.dimen.fiori_toolbar_elevation);
                setElevation(elevation);
                setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
            } else if (getParent() != null && getParent() instanceof CollapsingToolbarLayout
                    && getParent().getParent() != null && getParent().getParent() instanceof AppBarLayout) {
                // A zero offset, with the bar fully expanded, means no elevation. Any scroll
                // applies the elevation and matching color to both the toolbar and its collapsing
                // parent.
                mOffsetChangedListener = (appBarLayout, verticalOffset) -> {
                    float elevation = verticalOffset == 0 ? 0 : getResources().getDimension(R.dimen.fiori_toolbar_elevation);
                    setElevation(elevation);
                    setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
                    ((CollapsingToolbarLayout) getParent()).setElevation(elevation);
                    ((CollapsingToolbarLayout) getParent()).setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), elevation));
                };
                ((AppBarLayout) getParent().getParent()).addOnOffsetChangedListener(mOffsetChangedListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener added on attach is removed, so a detached toolbar stops following the bar and
        // a new attach adds no second listener.
        if (mOffsetChangedListener != null && getParent() != null && getParent().getParent() instanceof AppBarLayout) {
            ((AppBarLayout) getParent().getParent()).removeOnOffsetChangedListener(mOffsetChangedListener);
        }
    }

    /**
     * Force the width of the specified child to exactly match the specified width.
     */
    protected void measureChildFixed(View child, @Px int width, int parentHeightMeasureSpec) {
        // The child must carry MarginLayoutParams, or this cast throws a ClassCastException.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // The height spec is derived from the parent spec after subtracting the toolbar's vertical
        // padding and the child's margins, while the width is exact.
        final int heightSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() +
                        lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(widthSpec, heightSpec);
    }
}
