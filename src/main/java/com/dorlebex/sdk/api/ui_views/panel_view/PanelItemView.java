/*
 * Builds one fixed-size card for a panel entry: a wide image, an icon overlapping the image's
 * lower right edge, and a title of up to two lines, then fills them from a PanelItem. The
 * constructor must run computeSizes before initViews, because every child size is a fraction of
 * the card size. setData can then be called again and again. Each call clears the previous content
 * before loading images through ImageLoader. The panel type only changes the card's outer margins.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.ViewUtils;
import com.dorlebex.sdk.api.picasso_related.ImageLoader;
import com.dorlebex.sdk.api.picasso_related.RoundedCornersTransform;
import com.dorlebex.sdk.api.structure.PanelItem;

/**
 * Layout / view representing an item in a panel (list / grid)
 */
public class PanelItemView extends DorlebexCardView {

    // ----------------------------------
    // Members
    // ----------------------------------
    /**
     * Orientation of the panel
     */
    private PANEL_TYPE panelType;

    /**
     * Card size in pixels, set once by computeSizes; all child sizes and the title text size
     * derive from it.
     */
    private int cardWidth, cardHeight;

    private RelativeLayout layout;

    private ImageView imageView;

    private ImageView iconView;

    private TextView titleView;

    private int imageCornerRadius;

    /**
     * Kept from createImageView so loadImage resizes downloads to the image view's exact pixel
     * size.
     */
    private int imageWidth, imageHeight;

    // ----------------------------------
    // Constructors
    // ----------------------------------
    public PanelItemView(Context context, PANEL_TYPE panelType) {
        super(context);
        this.panelType = panelType;
        computeSizes();
        initViews();
    }

    /**
     * The card is a fixed 517 x 402 dp whatever the screen size; at density 2 this gives 1034 x
     * 804 px.
     */
    private void computeSizes() {
        // get screen density
        float density = ScreenUtils.density(getContext());

        // get the smallest size
        float minSize = Math.min(ScreenUtils.screenSize(getContext(), true), ScreenUtils.screenSize(getContext(), false));
        float maxSize = Math.max(ScreenUtils.screenSize(getContext(), true), ScreenUtils.screenSize(getContext(), false));


        cardWidth = (int) (517.0F * density);
        cardHeight = (int) (density * 402.0F);
    }


    /**
     * A null item leaves the card white; otherwise the item's color replaces the white.
     */
    private void applyBackground(PanelItem item) {
        setCardBackgroundColor(Color.WHITE);

        if (item != null) {
            setCardBackgroundColor(item.getBackgroundColor());
        }
    }

    /**
     * Order matters: the icon's rules reference the image view's id, and the title references both
     * the image and icon ids. Each must therefore exist before the next is created.
     */
    private void initViews() {
        configureCard();

        buildLayout();

        createImageView();

        createIconView();

        createTitleView();
    }

    /**
     * Clearing first means a view bound again never keeps the previous item's image when the new
     * URL is null or empty, or while the new one loads.
     */
    private void loadImage(PanelItem item) {
        imageView.setImageBitmap(null);

        if (item != null && item.getImageUrl() != null && !item.getImageUrl().equals("")) {
            ImageLoader.with(getContext()).load(item.getImageUrl())
                    .transform(new RoundedCornersTransform(imageCornerRadius, 0))
                    .resize(imageWidth, imageHeight)
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Only the outer margins vary by type. TOP has no top margin, and RIGHT doubles the left
     * margin. A null panelType would throw at the switch.
     */
    private void configureCard() {
        setContentPadding(0, 0, 0, 0);
        setRadius(ViewUtils.dpToPx(getContext(), 6));
        setCardElevation(ViewUtils.dpToPx(getContext(), 4));

        // define the used margin
        int margin = ViewUtils.dpToPx(getContext(), 3);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // define different constants
        switch (panelType) {
            case LEFT:
                params.leftMargin = margin;
                params.topMargin = margin;
                params.rightMargin = margin;
                params.bottomMargin = margin;
                break;

            case TOP:
                params.leftMargin = margin;
                params.rightMargin = margin;
                params.bottomMargin = margin;
                break;

            case RIGHT:
                params.leftMargin = margin * 2;
                params.topMargin = margin;
                params.rightMargin = margin;
                params.bottomMargin = margin;
                break;

            case BOTTOM:
                params.leftMargin = margin;
                params.topMargin = margin;
                params.rightMargin = margin;
                params.bottomMargin = margin;
                break;
        }

        setLayoutParams(params);
    }

    private void loadIcon(PanelItem item) {
        iconView.setImageBitmap(null);

        if (item != null && item.getIconUrl() != null && !item.getIconUrl().equals("")) {
            ImageLoader.with(getContext()).load(item.getIconUrl()).into(iconView);
        }
    }

    /**
     * Sized from cardWidth and cardHeight, so computeSizes must already have run.
     */
    private void buildLayout() {
        layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        addView(layout, params);
    }

    /**
     * A null item leaves an empty title and keeps the previous text color.
     */
    private void bindTitle(PanelItem item) {
        titleView.setText(null);

        if (item != null) {
            titleView.setTextColor(item.getTextColor());
            titleView.setText(item.getTitle());
        }
    }

    // ----------------------------------
    // Creation Helpers
    // ----------------------------------
    private void createImageView() {
        imageView = new ImageView(getContext());
        imageView.setId(ViewUtils.generateViewId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These fractions come out of a 517 x 402 card. At 1034 x 804 px the image is about 1008 x
        // 520 px with a 13 px top gap; the casts truncate.
        params.width = (int) (cardWidth * 0.97485495f);
        params.height = (int) (cardHeight * 0.6467662f);
        params.topMargin = (int) (cardHeight * 0.016169155f);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(imageView, params);

        // update image creator variables
        imageCornerRadius = ViewUtils.dpToPx(getContext(), 5);
        imageWidth = params.width;
        imageHeight = params.height;
    }

    private void createIconView() {
        iconView = new ImageView(getContext());
        iconView.setId(ViewUtils.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());

        // The icon is a square whose side is about 22% of the card width. The negative bottom
        // margin of half that side puts the icon's center on the image's bottom edge.
        params.width = (int) (cardWidth * 0.2205029f);
        params.height = (int) (cardWidth * 0.2205029f);
        params.rightMargin = (int) (cardWidth * 0.06382979f);
        params.bottomMargin = (int) (-1 * cardWidth * 0.2205029f / 2f);

        layout.addView(iconView, params);
    }

    private void createTitleView() {
        titleView = new TextView(getContext());
        // Pixel units, because cardHeight already includes density; at 804 px high this is about
        // 88 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardHeight * 0.10945274f);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#484848"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.BELOW, imageView.getId());
        // MATCH_PARENT width is cut short by LEFT_OF, so long titles wrap before the icon and end
        // with an ellipsis after two lines.
        params.addRule(RelativeLayout.LEFT_OF, iconView.getId());

        params.leftMargin = (int) (cardWidth * 0.0483559f);
        params.rightMargin = (int) (cardWidth * 0.0483559f);
        params.topMargin = (int) (cardHeight * 0.031094527f);

        layout.addView(titleView, params);
    }


    /**
     * Background, image, icon and title are each reset and then filled; a null item yields a
     * white, empty card.
     */
    public void setData(PanelItem item) {
        applyBackground(item);
        loadImage(item);
        loadIcon(item);
        bindTitle(item);
    }
}
