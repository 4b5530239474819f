/*
 * Robolectric tests that drive FioriToolbar in a real Activity. Each test builds toolbars with the
 * toolbar helper and attaches them with show, which sets the content view and drains the main
 * looper so that measure and layout run. It then compares view bounds with dimension resources
 * read through px. After a state change on a view that is already shown, relayout advances the
 * looper clock so the requested layout runs before the asserts. The activity and res fields are
 * shared; start resets them, setUp calls it with a light theme before each test, and the night
 * test calls it again with a dark theme.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.elevation.ElevationOverlayProvider;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriAvatar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FioriToolbarTest {
    /**
     * Scroll flags expected for an unpinned toolbar; pinning adds
     * SCROLL_FLAG_EXIT_UNTIL_COLLAPSED.
     */
    private static final int SCROLL_ENTER_SNAP = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;

    private Activity activity;
    private Resources res;

    @Before
    public void setUp() {
        start(R.style.Theme_MaterialComponents_Light_NoActionBar);
    }

    private void start(int theme) {
        // setup moves the activity through create, start and resume, so setContentView can be
        // called at once.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set after setup; views built afterwards with this activity resolve their
        // attributes against it.
        activity.setTheme(theme);
        res = activity.getResources();
    }

    /** A toolbar with a title, a subtitle and, for each given title, an item shown as an action; "@" marks a bitmap icon. */
    private FioriToolbar toolbar(String... items) {
        FioriToolbar toolbar = new FioriToolbar(activity);
        toolbar.setTitle("Title");
        toolbar.setSubtitle("Subtitle");
        for (String item : items) {
            // SHOW_AS_ACTION_ALWAYS keeps each item out of the overflow. The title keeps its "@",
            // so tests can find the item by that title.
            MenuItem menuItem = toolbar.getMenu().add(item).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item.startsWith("@")) {
                // An 8 by 8 ARGB bitmap, enough for the toolbar to treat the item as a bitmap
                // icon. Items without "@" have no icon and show their text.
                menuItem.setIcon(new BitmapDrawable(res, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            }
        }
        return toolbar;
    }

    private void show(View root) {
        activity.setContentView(root);
        // Runs every pending main-looper task, including the layout pass queued by setContentView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void relayout() {
        // Advances the clock by 100 ms, so delayed posts and requested layouts run as well as
        // immediate tasks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private int px(int dimen) {
        // getDimension gives float pixels; the cast truncates them to compare with int view
        // bounds.
        return (int) res.getDimension(dimen);
    }

    private float textSize(int style) {
        // Reads android:textSize from a style resource; 0 if the style doesn't set it.
        return activity.obtainStyledAttributes(style, new int[]{android.R.attr.textSize}).getDimension(0, 0);
    }

    private ActionMenuItemView item(FioriToolbar toolbar, int index) {
        // Indexes follow menu order, and an item without an ActionMenuItemView gives null, as the
        // mixed menu below shows.
        return toolbar.getActionMenuItemList().get(index);
    }

    @Test
    public void createdFromCodeAndFromLayout() {
        FioriToolbar fromCode = toolbar();
        AppBarLayout appBar = (AppBarLayout) LayoutInflater.from(activity).inflate(R.layout.toolbar_in_app_bar, null);
        FioriToolbar fromLayout = appBar.findViewById(R.id.toolbar);
        // The params ask for 300 pixels, but the test expects toolbar_height for this toolbar as
        // for the inflated one.
        appBar.addView(fromCode, new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, 300));
        show(appBar);

        for (FioriToolbar toolbar : new FioriToolbar[]{fromCode, fromLayout}) {
            assertEquals(px(R.dimen.toolbar_height), toolbar.getHeight());
            TextView title = toolbar.getTitleView("Title");
            TextView subtitle = toolbar.getSubtitleView("Subtitle");
            // Text sizes are floats, so they are compared within 0.01.
            assertEquals(textSize(R.style.TextAppearance_Fiori_Toolbar_Headline_Collapsed), title.getTextSize(), 0.01);
            assertEquals(textSize(R.style.TextAppearance_Fiori_Subtitle3), subtitle.getTextSize(), 0.01);
            assertEquals(res.getColor(R.color.sap_ui_field_text_color), subtitle.getCurrentTextColor());
            // In day mode, inside an AppBarLayout, the toolbar keeps its own background.
            assertEquals(res.getColor(R.color.sap_ui_list_background), ((ColorDrawable) toolbar.getBackground()).getColor());
            // A day theme gives no elevation; the night test expects fiori_toolbar_elevation
            // instead.
            assertEquals(0, toolbar.getElevation(), 0.01);
        }
    }

    @Test
    public void logoShowsAtStartMarginInPlaceOfNavigationIconUntilCleared() {
        FioriToolbar toolbar = toolbar("@Icon");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        Drawable navIcon = toolbar.getNavigationIcon();
        // With a logo set, the test expects the navigation icon to be hidden, and the same
        // instance to come back once the logo is cleared.
        toolbar.setLogo(R.drawable.abc_ic_ab_back_material);
        show(toolbar);

        ImageView logoView = toolbar.getLogoView(toolbar.getLogo());
        assertTrue(toolbar.isLogoDisplayed());
        assertNull(toolbar.getNavigationIcon());
        assertEquals(px(R.dimen.toolbar_margin), logoView.getLeft());
        // The logo is not focusable until touch exploration is turned on below.
        assertFalse(logoView.isFocusable());
        // A logo keeps the text centred.
        toolbar.setIsTextCentered(false);
        assertTrue(toolbar.isTextCentered());

        AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Turns on accessibility and touch exploration through the shadow; the logo view is read
        // again without a relayout.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        assertTrue(toolbar.getLogoView(toolbar.getLogo()).isFocusable());

        toolbar.setLogo(null);
        relayout();
        assertFalse(toolbar.isLogoDisplayed());
        assertSame(navIcon, toolbar.getNavigationIcon());
    }

    @Test
    public void textCentredOrKeptAtStartAndClippedBeforeMenu() {
        FioriToolbar toolbar = toolbar("@Icon");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setIsTextCentered(true);
        show(toolbar);
        // Measured once in the centred layout and reused after switching to start alignment, so
        // the end edge must not move.
        int titleRight = toolbar.getActionMenuView().getLeft() - px(R.dimen.toolbar_title_end_padding);
        int displayWidth = res.getDisplayMetrics().widthPixels;

        assertTrue(toolbar.isTextCentered());
        for (TextView text : new TextView[]{toolbar.getTitleView("Title"), toolbar.getSubtitleView("Subtitle")}) {
            assertEquals(titleRight, text.getRight());
            // Centring is about the screen: with a width of 1080 and a right edge of 900, the left
            // edge is 180. This holds because the toolbar spans the whole content width.
            assertEquals(displayWidth - titleRight, text.getLeft());
            assertEquals(View.TEXT_ALIGNMENT_CENTER, text.getTextAlignment());
        }

        toolbar.setIsTextCentered(false);
        relayout();
        assertFalse(toolbar.isTextCentered());
        for (TextView text : new TextView[]{toolbar.getTitleView("Title"), toolbar.getSubtitleView("Subtitle")}) {
            assertEquals(titleRight, text.getRight());
            // Start-aligned text begins right after the navigation button.
            assertEquals(toolbar.getNavigationButton().getRight(), text.getLeft());
            assertEquals(View.TEXT_ALIGNMENT_VIEW_START, text.getTextAlignment());
        }
    }

    @Test
    public void titleRaisedAndSubtitleLoweredByTheirOwnOffsets() {
        FioriToolbar plain = toolbar();
        FioriToolbar withMenu = toolbar("@Icon");
        AppBarLayout appBar = new AppBarLayout(activity);
        // Both toolbars sit in one app bar, so they share width and height, and their text
        // positions differ only because of the menu.
        appBar.addView(plain);
        appBar.addView(withMenu);
        show(appBar);

        // With a menu, the title rises by toolbar_title_offset: a plain title top of 20 and an
        // offset of 4 give 16.
        assertEquals(plain.getTitleView("Title").getTop() - px(R.dimen.toolbar_title_offset),
                withMenu.getTitleView("Title").getTop());
        assertEquals(plain.getSubtitleView("Subtitle").getTop() + px(R.dimen.toolbar_subtitle_offset),
                withMenu.getSubtitleView("Subtitle").getTop());
    }

    @Test
    public void actionItemsLaidOutFromEndEdgeWithGapsAndStyles() {
        FioriToolbar toolbar = toolbar("First", "Second", "@Icon");
        // The bitmap is taken before layout, so the test can check later that the drawn icon wraps
        // this same instance.
        Bitmap bitmap = ((BitmapDrawable) toolbar.getMenu().getItem(2).getIcon()).getBitmap();
        show(toolbar);
        ActionMenuView menuView = toolbar.getActionMenuView();
        ActionMenuItemView first = item(toolbar, 0);
        ActionMenuItemView second = item(toolbar, 1);
        ActionMenuItemView icon = item(toolbar, 2);

        // The chain runs from the end: the menu is flush with the toolbar end, and the last icon
        // is flush with the menu end and gets extra edge padding.
        assertEquals(toolbar.getWidth(), menuView.getRight());
        assertEquals(menuView.getWidth(), icon.getRight());
        assertEquals(px(R.dimen.toolbar_icon_width) + px(R.dimen.toolbar_icon_edge_padding), icon.getWidth());
        // Gaps depend on the neighbours: toolbar_text_icon_padding between text and icon,
        // toolbar_text_text_padding between two texts.
        assertEquals(icon.getLeft() - px(R.dimen.toolbar_text_icon_padding), second.getRight());
        assertEquals(second.getLeft() - px(R.dimen.toolbar_text_text_padding), first.getRight());
        // The first item starts at 0, so the menu view wraps its items exactly.
        assertEquals(0, first.getLeft());
        // A text item takes the fixed width of an icon item plus padding on both sides, whatever
        // its text.
        assertEquals(px(R.dimen.toolbar_icon_width) + 2 * px(R.dimen.toolbar_icon_padding), first.getWidth());

        assertEquals(textSize(R.style.TextAppearance_Fiori_Button_Flat), first.getTextSize(), 0.01);
        assertTrue(first.getBackground() instanceof RippleDrawable);
        // Index 0 of the compound drawables is the left one, where the icon is drawn.
        Drawable drawn = icon.getCompoundDrawables()[0];
        assertTrue(drawn instanceof FioriToolbarDrawable);
        assertSame(bitmap, ((FioriToolbarDrawable) drawn).getBitmap());

        // An item showing its own action view, or kept in the overflow, leaves the items after it in place.
        FioriToolbar mixed = toolbar("Custom", "More", "Text", "@Icon");
        // An item with its own action view and one forced into the overflow get no
        // ActionMenuItemView, so their indexes give null while later items keep theirs.
        mixed.getMenu().getItem(0).setActionView(new View(activity));
        mixed.getMenu().getItem(1).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        show(mixed);
        assertNull(item(mixed, 0));
        assertNull(item(mixed, 1));
        assertEquals("Text", item(mixed, 2).getText().toString());
        // "More" sits in the overflow, so an overflow button exists and the last action item ends
        // at its left edge.
        assertEquals(mixed.getOverflowMenuButton().getLeft(), item(mixed, 3).getRight());
    }

    @Test
    public void rightToLeftPlacesLogoMenuAndTitle() {
        FioriToolbar toolbar = toolbar("Text", "@Icon");
        toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        show(toolbar);
        ActionMenuView menuView = toolbar.getActionMenuView();

        assertEquals(View.LAYOUT_DIRECTION_RTL, toolbar.getLayoutDirection());
        // In right-to-left the menu is mirrored to the left edge, with the icon item at 0 and the
        // text item after it.
        assertEquals(0, menuView.getLeft());
        assertEquals(0, item(toolbar, 1).getLeft());
        assertEquals(item(toolbar, 1).getRight() + px(R.dimen.toolbar_text_icon_padding), item(toolbar, 0).getLeft());
        assertEquals(item(toolbar, 0).getRight(), menuView.getWidth());
        TextView title = toolbar.getTitleView("Title");
        // The title starts after the menu plus toolbar_title_end_padding and ends at the start
        // content inset, which is measured from the right.
        assertEquals(menuView.getRight() + px(R.dimen.toolbar_title_end_padding), title.getLeft());
        assertEquals(toolbar.getWidth() - toolbar.getContentInsetStart(), title.getRight());

        toolbar.setLogo(R.drawable.abc_ic_ab_back_material);
        relayout();
        // The logo mirrors the left-to-right case: toolbar_margin in from the right edge.
        assertEquals(toolbar.getWidth() - px(R.dimen.toolbar_margin), toolbar.getLogoView(toolbar.getLogo()).getRight());
    }

    @Test
    public void overflowButtonShownAtEndOrHidden() {
        FioriToolbar toolbar = toolbar("@Icon");
        // No show-as-action flag is set, so the item goes to the overflow and the overflow button
        // appears.
        toolbar.getMenu().add("More");
        show(toolbar);
        View overflow = toolbar.getOverflowMenuButton();
        ActionMenuItemView icon = item(toolbar, 0);

        assertTrue(toolbar.isOverflowButtonShown());
        assertEquals(toolbar.getActionMenuView().getWidth(), overflow.getRight());
        // The overflow button takes the end edge, with a width of toolbar_icon_padding plus
        // toolbar_icon_size plus toolbar_margin.
        assertEquals(px(R.dimen.toolbar_icon_padding) + px(R.dimen.toolbar_icon_size) + px(R.dimen.toolbar_margin), overflow.getWidth());
        assertEquals(overflow.getLeft(), icon.getRight());
        // An icon that is no longer last loses its edge padding.
        assertEquals(px(R.dimen.toolbar_icon_width), icon.getWidth());

        toolbar.setShowOverflowButton(false);
        relayout();
        assertFalse(toolbar.isOverflowButtonShown());
        // GONE leaves no space, so the icon is last again and gets its edge padding back.
        assertEquals(View.GONE, overflow.getVisibility());
        assertEquals(toolbar.getActionMenuView().getWidth(), icon.getRight());
        assertEquals(px(R.dimen.toolbar_icon_width) + px(R.dimen.toolbar_icon_edge_padding), icon.getWidth());
    }

    @Test
    public void avatarItemShowsImageAsCircleOverItemUntilTurnedOff() {
        FioriToolbar toolbar = toolbar("@Picture", "Name");
        Bitmap bitmap = ((BitmapDrawable) toolbar.getMenu().getItem(0).getIcon()).getBitmap();
        toolbar.setItemIsAvatar(0, true);
        // The text item is marked too; the test expects it to keep its text.
        toolbar.setItemIsAvatar(1, true);
        show(toolbar);
        FioriAvatar avatar = toolbar.getAvatar(0);
        ActionMenuItemView picture = item(toolbar, 0);

        assertSame(avatar, toolbar.getAvatarList().get(0));
        assertSame(toolbar, avatar.getParent());
        // Vertically centred: a height of 56 and an icon size of 32 give a top of 12.
        assertEquals((px(R.dimen.toolbar_height) - px(R.dimen.toolbar_icon_size)) / 2, avatar.getTop());
        assertEquals(px(R.dimen.toolbar_icon_size), avatar.getWidth());
        assertEquals(px(R.dimen.toolbar_icon_size), avatar.getHeight());
        // The avatar is a child of the toolbar, so its left edge is in toolbar coordinates: menu
        // left plus item left plus toolbar_icon_padding.
        assertEquals(toolbar.getActionMenuView().getLeft() + picture.getLeft() + px(R.dimen.toolbar_icon_padding), avatar.getLeft());
        // The avatar shows a FioriToolbarDrawable built on the item's own bitmap.
        assertSame(bitmap, ((FioriToolbarDrawable) avatar.getImage()).getBitmap());
        assertSame(avatar.getImage(), avatar.getAvatarImage().getDrawable());
        // The item blanks its text and icon, so only the avatar shows over it.
        assertEquals("", picture.getText().toString());
        assertNull(picture.getCompoundDrawables()[0]);
        assertEquals("Name", item(toolbar, 1).getText().toString());

        // Turning the avatar off detaches it at once, without a layout pass.
        toolbar.setItemIsAvatar(0, false);
        assertNull(avatar.getParent());
        assertNull(toolbar.getAvatar(0));
    }

    @Test
    public void actionViewWidthIsRoomBeforeMenu() {
        FioriToolbar toolbar = toolbar("Text", "@Icon");
        show(toolbar);
        // The room left before the menu, less the title end padding.
        int room = toolbar.getActionMenuView().getLeft() - px(R.dimen.toolbar_title_end_padding);

        assertEquals(room, toolbar.getActionViewWidth(0));
        // Index 2 lies past the two items, yet the test expects the same width, so the width does
        // not depend on the index.
        assertEquals(room, toolbar.getActionViewWidth(2));
    }

    @Test
    public void scrollFlagsFollowPinningBeforeAndAfterParamsExist() {
        FioriToolbar toolbar = toolbar();
        // Pinning is set before the toolbar has AppBarLayout params, so the value must be kept and
        // applied once the toolbar is added.
        toolbar.setIsPinned(false);
        AppBarLayout appBar = new AppBarLayout(activity);
        appBar.addView(toolbar);
        show(appBar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        assertFalse(toolbar.isPinned());
        assertEquals(SCROLL_ENTER_SNAP, params.getScrollFlags());
        // The test expects an unpinned toolbar to switch the app bar to lift on scroll.
        assertTrue(appBar.isLiftOnScroll());

        // The params were fetched before this call, so the test expects the same object to be
        // updated in place.
        toolbar.setIsPinned(true);
        int pinned = SCROLL_ENTER_SNAP | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED;
        assertTrue(toolbar.isPinned());
        assertEquals(pinned, toolbar.getScrollMode());
        assertEquals(pinned, params.getScrollFlags());
    }

    @Test
    public void collapsedTitleSitsBetweenNavigationButtonAndMenu() {
        FioriToolbar toolbar = toolbar("@Icon");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        FioriCollapsingToolbar collapsing = new FioriCollapsingToolbar(activity);
        // The toolbar is wrapped in the collapsing layout, which is in turn placed in the app bar.
        collapsing.addView(toolbar);
        AppBarLayout appBar = new AppBarLayout(activity);
        appBar.addView(collapsing);
        show(appBar);
        View collapsedTitle = toolbar.getCollapsedTextView();

        // The collapsed title spans from the navigation button to the menu, less
        // toolbar_title_end_padding.
        assertEquals(toolbar.getNavigationButton().getRight(), collapsedTitle.getLeft());
        assertEquals(toolbar.getActionMenuView().getLeft() - px(R.dimen.toolbar_title_end_padding), collapsedTitle.getRight());
        assertEquals(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN,
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).getCollapseMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeTakesElevatedSurfaceColour() {
        // A dark theme, so elevation overlays change the surface colour.
        start(R.style.Theme_MaterialComponents_NoActionBar);
        float elevation = res.getDimension(R.dimen.fiori_toolbar_elevation);
        ElevationOverlayProvider overlay = new ElevationOverlayProvider(activity);
        FioriToolbar toolbar = toolbar();
        AppBarLayout appBar = new AppBarLayout(activity);
        appBar.addView(toolbar);
        show(appBar);

        assertEquals(elevation, toolbar.getElevation(), 0.01);
        assertEquals(overlay.compositeOverlayWithThemeSurfaceColorIfNeeded(elevation), ((ColorDrawable) toolbar.getBackground()).getColor());
        // Makes sure the overlay really changes the colour; otherwise the colour check above would
        // prove nothing.
        assertTrue(overlay.compositeOverlayWithThemeSurfaceColorIfNeeded(elevation) != overlay.getThemeSurfaceColor());

        // Inside a collapsing layout, the elevation and the colour follow the bar's offset.
        FioriToolbar collapsed = toolbar();
        FioriCollapsingToolbar collapsing = new FioriCollapsingToolbar(activity);
        collapsing.addView(collapsed);
        AppBarLayout collapsingBar = new AppBarLayout(activity);
        // Three toolbar heights leave room for the bar to collapse.
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, 3 * px(R.dimen.toolbar_height));
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingBar.addView(collapsing, params);
        // AppBarLayout offsets itself only through its CoordinatorLayout behaviour, so setExpanded
        // needs this parent.
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        coordinator.addView(collapsingBar);
        show(coordinator);
        // Expanded: the toolbar has no elevation, and the collapsing layout has the plain surface
        // colour.
        assertEquals(0, collapsed.getElevation(), 0.01);
        assertEquals(overlay.getThemeSurfaceColor(), ((ColorDrawable) collapsing.getBackground()).getColor());

        // Collapses without animation; relayout lets the offset change reach the toolbar before
        // the asserts.
        collapsingBar.setExpanded(false, false);
        relayout();
        assertEquals(elevation, collapsed.getElevation(), 0.01);
        assertEquals(elevation, collapsing.getElevation(), 0.01);
        assertEquals(overlay.compositeOverlayWithThemeSurfaceColorIfNeeded(elevation), ((ColorDrawable) collapsed.getBackground()).getColor());
    }

    @Test
    public void menuItemByIndex() {
        FioriToolbar toolbar = toolbar("Text", "@Icon");
        show(toolbar);

        assertEquals("@Icon", toolbar.getMenuItem(1).getTitle().toString());
        // An index past the last item gives null.
        assertNull(toolbar.getMenuItem(2));
    }
}
