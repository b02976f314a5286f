/*
 * Lets the user customize chat bubbles and previews each change live on three sample ChatViews.
 * The choices are a bubble style, the sent and received text colors, and the sent and received
 * bubble gradients. Clicking a text or bubble row stores a target in selectedTarget and opens a
 * bottom sheet. The wheel picker, the recommended-gradient grid and the per-slot color dialog all
 * write into fields chosen by that target and repaint the previews. A recommended gradient is
 * saved to ChatTheme and AppPreferences as soon as it is clicked with a bubble target. Text
 * colors, the style and advanced gradients stay in fields until the apply button saves them.
 */
package com.jalrifen.formessenger.messages.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ThemeColor;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.MessageView;
import com.jalrifen.formessenger.messages.ui.theme.bubble.BubbleStyleAdapter;
import com.jalrifen.formessenger.messages.ui.settings.adapter.GradientAdapter;
import com.jalrifen.formessenger.messages.ui.bubbles.ColorPickerDialog;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;
import com.jalrifen.formessenger.messages.views.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;

public final class BubbleStyleFragment extends BaseFragment implements View.OnClickListener, GradientAdapter.OnGradientClickListener, BubbleStyleAdapter.OnStyleSelectListener, ColorChooserListener {
    /**
     * Shared static instance. Companion has no members besides its two constructors.
     */
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Style index from the style grid. It is read from preferences in initFragment and saved on
     * apply.
     */
    private int bubbleStyle;
    private BubbleStyleAdapter styleAdapter;
    private GradientAdapter gradientAdapter;
    /**
     * Created in prepare and destroyed in release. Nothing else in this class reads it.
     */
    private ColorChooserBase presenter;
    // 1/2: sent/received text color, 3/4: sent/received bubble gradient, 7: bubble style
    private int selectedTarget;
    /**
     * Assigned in initFragment. The null checks elsewhere cover clicks that arrive before it is
     * set.
     */
    private BottomSheetBehavior<?> bottomSheet;
    /**
     * Maps view id to View for findCachedView. It is created lazily and emptied in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Unsaved text colors. They are edited by the wheel picker and written to ChatTheme only on
     * apply.
     */
    private int sentTextColor;
    private int receivedTextColor;
    /**
     * Gradient slots for each side. -1 marks a slot not yet loaded. For the third slot, the apply
     * handler treats -1 as unset and stores a two-color gradient.
     */
    private int sentColorOne;
    private int sentColorTwo;
    private int sentColorThree;
    private int receivedColorOne;
    private int receivedColorTwo;
    private int receivedColorThree;
    // Set once a gradient slot of that side is edited, so apply stores it whichever panel is last.
    private boolean sentGradientEdited;
    private boolean receivedGradientEdited;
    // 1: style tab, 2: color tab
    private int currentTab;
    // 5: recommended gradients, 6: advanced gradient
    private int panelIndex;

    /**
     * Text colors are seeded from the saved theme at construction. The gradient slots stay at -1
     * until setupViews loads the saved gradients. The initial tab and panel match what
     * initFragment and setupViews first show.
     */
    public BubbleStyleFragment() {
        sentTextColor = ChatTheme.getTextColorSent();
        receivedTextColor = ChatTheme.getTextColorReceived();
        sentColorOne = -1;
        sentColorTwo = -1;
        sentColorThree = -1;
        receivedColorOne = -1;
        receivedColorTwo = -1;
        receivedColorThree = -1;
        currentTab = 1;
        panelIndex = 5;
    }

    /**
     * Highlights the Recommend label, shows the gradient grid and hides the advanced slot panel,
     * mirroring showAdvanceTab. It does not change panelIndex; the callers set that.
     */
    private final void showRecommendTab() {
        ((MessengerTextView) findCachedView(R.id.txt_recommend)).setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.bubble_tab_selected));
        MessengerTextView messengerTextView = (MessengerTextView) findCachedView(R.id.txt_advance);
        messengerTextView.setTextColor(ChatTheme.getStrokeColor());
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler_view_gradient);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_tab_advance);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a color dialog seeded with initialColor. Its callback saves the chosen color into slot
     * colorSlot (1 to 3) and repaints that slot's swatch. selectedTarget is read when the callback
     * runs, not when the dialog opens. A value of 3 edits the sent slots; any other value edits
     * the received ones.
     */
    private final void showColorPicker(int colorSlot, int initialColor, String label) {
        Context themedContext = getBaseActivity();
        ColorPickerDialog dialog = new ColorPickerDialog(themedContext, label, initialColor, (int colorCode) -> {
            switch (colorSlot) {
                case 1:
                    if (selectedTarget == 3) {
                        sentColorOne = colorCode;
                    } else {
                        receivedColorOne = colorCode;
                    }
                    ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView) findCachedView(R.id.img_color_one), colorCode);
                    break;
                case 2:
                    if (selectedTarget == 3) {
                        sentColorTwo = colorCode;
                    } else {
                        receivedColorTwo = colorCode;
                    }
                    ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView) findCachedView(R.id.img_color_two), colorCode);
                    break;
                case 3:
                    if (selectedTarget == 3) {
                        sentColorThree = colorCode;
                    } else {
                        receivedColorThree = colorCode;
                    }
                    ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView) findCachedView(R.id.img_color_three), colorCode);
                    break;
            }
            // The edited side is flagged for apply and its preview is repainted. The preview gets
            // all three slot values, whatever state the three-color switch is in. Example: picking
            // slot 2 while the target is 3 sets sentColorTwo, then passes {sentColorOne, newColor,
            // sentColorThree} to the sent previews.
            if (selectedTarget == 3) {
                sentGradientEdited = true;
                int[] gradient = {sentColorOne, sentColorTwo, sentColorThree};
                applySentGradientColors(gradient);
            } else {
                receivedGradientEdited = true;
                int[] gradient = {receivedColorOne, receivedColorTwo, receivedColorThree};
                applyReceivedGradientColors(gradient);
            }
        });

        // The window is set up before show(): anchored to the bottom, full width, wrap-content
        // height, a transparent window background and the animation style resource. Each
        // getWindow() result is null-checked on its own, so a dialog without a window still shows
        // with default settings.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window != null ? window.getAttributes() : null;
        if (params != null) {
            params.gravity = android.view.Gravity.BOTTOM;
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window window3 = dialog.getWindow();
        if (window3 != null) {
            window3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Window window4 = dialog.getWindow();
        if (window4 != null) {
            WindowManager.LayoutParams attrs = window4.getAttributes();
            if (attrs != null) {
                attrs.windowAnimations = R.style.animation_up;
            }
        }
        dialog.show();
    }

    /**
     * Loads the saved style index (default 0), then prepares the previews and the tab state. Next
     * it fills the gradient grid (4 columns) and the style grid (2 columns). Last, it attaches the
     * bottom sheet with a peek height of 0, so the collapsed state hides the sheet fully.
     */
    @Override
    public final void initFragment(Bundle bundle) {
        AppPreferences preferences = AppPreferences.Companion.getInstance();
        bubbleStyle = preferences.getInt("key_style_bubble", 0);

        setupChatPreviews();
        updateTabVisibility();

        gradientAdapter = new GradientAdapter(this);
        RecyclerView gradientRv = (RecyclerView) findCachedView(R.id.recycler_view_gradient);
        gradientRv.setLayoutManager(new GridLayoutManager(getBaseActivity(), 4));
        RecyclerView gradientRv2 = (RecyclerView) findCachedView(R.id.recycler_view_gradient);
        gradientRv2.setAdapter(gradientAdapter);
        // The local variable shadows the field so the null check and the later uses read a single
        // reference.
        GradientAdapter gradientAdapter = this.gradientAdapter;
        if (gradientAdapter != null) {
            Context ctx = getBaseActivity();
            String[] gradientStrings = ctx.getResources().getStringArray(R.array.list_color_gradient_bubble);
            // The list starts with four fixed three-color gradients. Each following pair of
            // strings from the resource array becomes one two-color gradient. Example: a 6-entry
            // array adds 3 gradients, for 7 items in total. The array must have an even length,
            // because index i + 1 is read on every step. Each entry must be a format
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            ArrayList gradientArray = new ArrayList();
            int[] popularOne = {Color.parseColor("#FF8FB2"), Color.parseColor("#A997FD"), Color.parseColor("#00E5FF")};
            int[] popularTwo = {Color.parseColor("#FFD200"), Color.parseColor("#64DF10"), Color.parseColor("#00DFBB")};
            int[] popularThree = {Color.parseColor("#005FFF"), Color.parseColor("#830AFF"), Color.parseColor("#FF2E19")};
            int[] popularFour = {Color.parseColor("#FFDC2D"), Color.parseColor("#FF9215"), Color.parseColor("#FF4F00")};
            gradientArray.add(popularOne);
            gradientArray.add(popularTwo);
            gradientArray.add(popularThree);
            gradientArray.add(popularFour);
            int i = 0;
            while (i < gradientStrings.length) {
                String colorA = gradientStrings[i];
                String colorB = gradientStrings[i + 1];
                int[] colors = {Color.parseColor(colorA), Color.parseColor(colorB)};
                gradientArray.add(colors);
                i = i + 2;
            }
            // The adapter's list is replaced rather than appended to, so running this again does
            // not duplicate entries. notifyDataSetChanged then redraws the grid.
            gradientAdapter.gradients.clear();
            gradientAdapter.gradients.addAll(gradientArray);
            gradientAdapter.notifyDataSetChanged();
        }
        styleAdapter = new BubbleStyleAdapter(this);
        RecyclerView styleRv = (RecyclerView) findCachedView(R.id.recycler_view_style);
        styleRv.setLayoutManager(new GridLayoutManager(getBaseActivity(), 2));
        RecyclerView styleRv2 = (RecyclerView) findCachedView(R.id.recycler_view_style);
        styleRv2.setAdapter(styleAdapter);
        BubbleStyleAdapter styleAdapter = this.styleAdapter;
        if (styleAdapter != null) {
            // Adds style indexes 0 through 5, six ThemeColor entries in total.
            ArrayList styleArray = new ArrayList();
            ThemeColor defaultStyle = new ThemeColor(0);
            styleArray.add(defaultStyle);
            int i = 1;
            while (i <= 5) {
                ThemeColor ts = new ThemeColor(i);
                styleArray.add(ts);
                ++i;
            }
            if (styleArray.size() > 0) {
                styleAdapter.styles.clear();
                styleAdapter.styles.addAll(styleArray);
                styleAdapter.notifyDataSetChanged();
            }
        }
        // This lookup needs a RelativeLayout whose layout params carry a BottomSheetBehavior.
        // BottomSheetBehavior.from throws IllegalArgumentException otherwise.
        bottomSheet = BottomSheetBehavior.from((RelativeLayout) findCachedView(R.id.bottom_sheet_bubble));
        BottomSheetBehavior<?> desiredBottomSheet = bottomSheet;
        if (desiredBottomSheet != null) {
            desiredBottomSheet.setPeekHeight(0);
        }
        BottomSheetBehavior<?> desiredBottomSheet2 = bottomSheet;
        if (desiredBottomSheet2 != null) {
            // SheetCallback has empty handlers, so registering it has no visible effect on the
            // sheet.
            desiredBottomSheet2.setBottomSheetCallback(new SheetCallback());
        }
    }

    /**
     * Sets up the two sent previews (FIRST and END positions) and the one received preview (FA
     * position), all in bubble-select mode with gradient text off. It also runs again from
     * onStyleSelected so that a newly chosen style restarts from a known preview state.
     */
    private final void setupChatPreviews() {
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setSelectBubble(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setSelectBubble(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setSelectBubble(true);

        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setMessageType(ChatView.BubblePosition.FIRST, true);

        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setMessageType(ChatView.BubblePosition.END, true);

        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setIsSend(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setMessageType(ChatView.BubblePosition.FA, false);

        // These are the saved theme text colors, not the unsaved fields. A rerun from
        // onStyleSelected therefore shows the stored colors even after the wheel picker changed a
        // field.
        applyReceivedTextColor(ChatTheme.getTextColorReceived());

        applySentTextColor(ChatTheme.getTextColorSent());

        ((ChatView) findCachedView(R.id.txt_body_chat_send)).post(() -> ((ChatView) findCachedView(R.id.txt_body_chat_send)).updateGradient());
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).post(() -> ((ChatView) findCachedView(R.id.txt_body_chat_send1)).updateGradient());
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).post(() -> ((ChatView) findCachedView(R.id.txt_body_chat_receive)).updateGradient());
    }

    /**
     * Paints both sent previews and the sent text swatch. It does not change sentTextColor; the
     * callers handle the field.
     */
    private void applySentTextColor(int selectedColor) {
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setTextColor(selectedColor);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setTextColor(selectedColor);
        ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView) findCachedView(R.id.img_text_color_sent), selectedColor);
    }

    /**
     * The received side has a single preview bubble, so only that bubble and the received text
     * swatch change.
     */
    private void applyReceivedTextColor(int selectedColor) {
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setTextColor(selectedColor);
        ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView) findCachedView(R.id.img_text_received_color), selectedColor);
    }

    /**
     * Both sent previews and the sent bubble swatch get the same gradient array, of two or three
     * colors.
     */
    private void applySentGradientColors(int[] colors) {
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setUpGradientSentBubble(colors);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setUpGradientSentBubble(colors);
        ChatTheme.ThemeHelper.setGradientBackground((SquareImageView) findCachedView(R.id.img_color_bubble_sent), colors);
    }

    /**
     * Same as applySentGradientColors, for the single received preview and the received bubble
     * swatch.
     */
    private void applyReceivedGradientColors(int[] colors) {
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setUpGradientReceivedBubble(colors);
        ChatTheme.ThemeHelper.setGradientBackground((SquareImageView) findCachedView(R.id.img_color_bubble_received), colors);
    }

    /**
     * The active tab label gets the stroke color and the other gets the hint color. Any tab value
     * other than 1 shows the color tab.
     */
    private final void updateTabVisibility() {
        if (currentTab == 1) {
            MessengerTextView textView = (MessengerTextView) findCachedView(R.id.txt_style);
            textView.setTextColor(ChatTheme.getStrokeColor());
            MessengerTextView textView2 = (MessengerTextView) findCachedView(R.id.txt_color);
            textView2.setTextColor(ChatTheme.getHintColor());
            LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_style);
            linearLayout.setVisibility(android.view.View.VISIBLE);
            LinearLayout linearLayout2 = (LinearLayout) findCachedView(R.id.linear_color);
            linearLayout2.setVisibility(android.view.View.GONE);
        } else {
            MessengerTextView textView3 = (MessengerTextView) findCachedView(R.id.txt_color);
            textView3.setTextColor(ChatTheme.getStrokeColor());
            MessengerTextView textView4 = (MessengerTextView) findCachedView(R.id.txt_style);
            textView4.setTextColor(ChatTheme.getHintColor());
            LinearLayout linearLayout3 = (LinearLayout) findCachedView(R.id.linear_style);
            linearLayout3.setVisibility(android.view.View.GONE);
            LinearLayout linearLayout4 = (LinearLayout) findCachedView(R.id.linear_color);
            linearLayout4.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Layout inflated for this fragment. Every id read through findCachedView must exist in it.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.fragment_bubble;
    }

    /**
     * Nothing is loaded here. State comes from ChatTheme and AppPreferences in the constructor,
     * initFragment and setupViews.
     */
    @Override
    public final void loadData() {
    }

    /**
     * Shows the shadow view only for the LIGHT theme; a null or any other theme hides it. Opens on
     * the Recommend panel, matching panelIndex 5. Then it loads the saved gradients into the
     * swatches and slot fields.
     */
    @Override
    public final void setupViews() {
        ChatTheme.ThemeStyle themeStyle = ChatTheme.getTheme();
        if (themeStyle != null) {
            switch (themeStyle) {
                case LIGHT:
                    View view1 = findCachedView(R.id.view_shadow_bubble);
                    view1.setVisibility(android.view.View.VISIBLE);
                    break;
                default:
                    View view2 = findCachedView(R.id.view_shadow_bubble);
                    view2.setVisibility(android.view.View.GONE);
                    break;
            }
        } else {
            View view3 = findCachedView(R.id.view_shadow_bubble);
            view3.setVisibility(android.view.View.GONE);
        }
        showRecommendTab();
        int parentColor = ChatTheme.getStrokeColor();
        int strokeColor = parentColor;
        ImageView[] imageViewArray = new ImageView[]{(ImageView) findCachedView(R.id.img_back_bubble), (ImageView) findCachedView(R.id.img_close_choose_color)};
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, imageViewArray);
        SquareImageView imageView = (SquareImageView) findCachedView(R.id.img_color_bubble_sent);
        // Tints the back and close icons with the stroke color before the saved gradients are
        // drawn on the two bubble swatches.
        ChatTheme.ThemeHelper.setGradientBackground(imageView, ChatTheme.ThemeHelper.loadGradientColors());
        SquareImageView imageView2 = (SquareImageView) findCachedView(R.id.img_color_bubble_received);
        ChatTheme.ThemeHelper.setGradientBackground(imageView2, ChatTheme.ThemeHelper.loadReceivedGradientColors());
        // The saved arrays must have at least two entries, because indexes 0 and 1 are read
        // without a check. The third slot stays -1 unless a third color was saved.
        int[] sentColors = ChatTheme.ThemeHelper.loadGradientColors();
        sentColorOne = sentColors[0];
        sentColorTwo = sentColors[1];
        if (sentColors.length > 2) {
            Switch switchColor = (Switch) findCachedView(R.id.switch_color_three);
            switchColor.setChecked(true);
            sentColorThree = sentColors[2];
        }
        int[] receivedColors = ChatTheme.ThemeHelper.loadReceivedGradientColors();
        receivedColorOne = receivedColors[0];
        receivedColorTwo = receivedColors[1];
        // This is the same switch the sent side uses. If either saved gradient has three colors,
        // the switch starts checked for both sides.
        if (receivedColors.length > 2) {
            Switch switchColor2 = (Switch) findCachedView(R.id.switch_color_three);
            switchColor2.setChecked(true);
            receivedColorThree = receivedColors[2];
        }
    }

    /**
     * Wires the style/color tabs, the apply button, the four target rows that open the sheet, the
     * sheet close button and the Recommend/Advanced toggle. Slot taps go to onClick, and wheel
     * picker changes update only the text-color targets.
     */
    @Override
    public final void setupListeners() {
        ((MessengerTextView) findCachedView(R.id.txt_style)).setOnClickListener((v) -> {
            currentTab = 1;
            updateTabVisibility();
        });
        ((MessengerTextView) findCachedView(R.id.txt_color)).setOnClickListener((v) -> {
            currentTab = 2;
            updateTabVisibility();
        });
        ((MessengerTextView) findCachedView(R.id.txt_apply_bubble)).setOnClickListener((v) -> {
            // While selectedTarget is still 0 (nothing picked), nothing is saved, but the toast
            // below still appears. Any other target saves both text colors and the style,
            // whichever target was picked last.
            if (selectedTarget != 0) {
                ChatTheme.setTextColorSent(sentTextColor);
                ChatTheme.setTextColorReceived(receivedTextColor);
                ChatTheme.setBubbleStyle(bubbleStyle);
                ChatTheme.setSelectBubble(true);

                // The ChatTheme values set just above are written to AppPreferences. The
                // preferences therefore match what the theme now holds in memory.
                AppPreferences.Companion.getInstance().putBoolean("key_is_select_bubble", true);
                AppPreferences prefs = AppPreferences.Companion.getInstance();
                prefs.putInt("key_text_color_sent", ChatTheme.getTextColorSent());
                AppPreferences prefs2 = AppPreferences.Companion.getInstance();
                prefs2.putInt("key_text_color_received", ChatTheme.getTextColorReceived());
                AppPreferences.Companion.getInstance().putInt("key_style_bubble", bubbleStyle);

                // Gradient slots are saved here only from the advanced panel (6). A recommended
                // gradient was already stored when its cell was clicked. The side matching
                // selectedTarget, 3 for sent or 4 for received, is written, and so is any side
                // whose slots were edited.
                if (panelIndex == 6) {
                    // One switch controls the third color for both sides.
                    Switch switchColor = (Switch) findCachedView(R.id.switch_color_three);
                    int[] receivedGradient;
                    // The stored string is decimal ARGB ints joined by "/". For example, opaque
                    // red then blue gives "-65536/-16776961". The third color is kept only while
                    // the switch is checked and that side's third slot is set (not -1); otherwise
                    // a two-color gradient is stored.
                    if (selectedTarget == 3 || sentGradientEdited) {
                        if (switchColor.isChecked() && sentColorThree != -1) {
                            AppPreferences.Companion.getInstance().putString("key_list_colors_gradient",
                                    sentColorOne + "/" + sentColorTwo + "/" + sentColorThree);
                            int[] sentColors = {sentColorOne, sentColorTwo, sentColorThree};
                            ChatTheme.setGradientColors(sentColors);
                        } else {
                            AppPreferences.Companion.getInstance().putString("key_list_colors_gradient", sentColorOne + "/" + sentColorTwo);
                            int[] sentGradient = {sentColorOne, sentColorTwo};
                            ChatTheme.setGradientColors(sentGradient);
                        }
                    }
                    // The received side is written here, separately from the sent side. When the
                    // target is 3 and only the received slots were edited, both sides get stored.
                    if (selectedTarget == 4 || receivedGradientEdited) {
                        if (switchColor.isChecked() && receivedColorThree != -1) {
                            AppPreferences.Companion.getInstance().putString("key_list_colors_gradient_received",
                                    receivedColorOne + "/" + receivedColorTwo + "/" + receivedColorThree);
                            receivedGradient = new int[]{receivedColorOne, receivedColorTwo, receivedColorThree};
                            ChatTheme.setReceivedGradientColors(receivedGradient);
                        } else {
                            AppPreferences.Companion.getInstance().putString("key_list_colors_gradient_received", receivedColorOne + "/" + receivedColorTwo);
                            receivedGradient = new int[]{receivedColorOne, receivedColorTwo};
                            ChatTheme.setReceivedGradientColors(receivedGradient);
                        }
                    }
                }
            }
            // Shown on every tap, including when selectedTarget is 0 and nothing was stored.
            String string = getString(R.string.save_sucess);
            showToast(string);
        });
        ((ImageView) findCachedView(R.id.img_back_bubble)).setOnClickListener((v) -> getBaseActivity().onBackPressed());
        ((LinearLayout) findCachedView(R.id.linear_bubble_received)).setOnClickListener((v) -> {
            // The target is set before showTabPanel, so the panel and any later picker callbacks
            // read the new value.
            selectedTarget = 4;
            showTabPanel(4);
        });
        ((LinearLayout) findCachedView(R.id.linear_bubble_sent)).setOnClickListener((v) -> {
            selectedTarget = 3;
            showTabPanel(3);
        });
        ((LinearLayout) findCachedView(R.id.linear_text_received)).setOnClickListener((v) -> {
            selectedTarget = 2;
            showTabPanel(2);
        });
        ((LinearLayout) findCachedView(R.id.linear_text_sent)).setOnClickListener((v) -> {
            selectedTarget = 1;
            showTabPanel(1);
        });
        ((ImageView) findCachedView(R.id.img_close_choose_color)).setOnClickListener((v) -> {
            // Collapses the sheet only when it is fully expanded. With a peek height of 0, the
            // collapsed sheet is hidden.
            BottomSheetBehavior<?> current = bottomSheet;
            if (current != null && current.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior<?> sheet = bottomSheet;
                if (sheet != null) {
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        ((MessengerTextView) findCachedView(R.id.txt_advance)).setOnClickListener((v) -> {
            // panelIndex 6 tells the apply handler to store the slot gradients. Switching back to
            // 5 stops that.
            panelIndex = 6;
            showAdvanceTab();
        });
        ((MessengerTextView) findCachedView(R.id.txt_recommend)).setOnClickListener((v) -> {
            panelIndex = 5;
            showRecommendTab();
        });
        ((MessengerTextView) findCachedView(R.id.txt_color_one)).setOnClickListener(this);
        ((MessengerTextView) findCachedView(R.id.txt_color_two)).setOnClickListener(this);
        ((MessengerTextView) findCachedView(R.id.txt_color_three)).setOnClickListener(this);
        ((SquareImageView) findCachedView(R.id.img_color_one)).setOnClickListener(this);
        ((SquareImageView) findCachedView(R.id.img_color_two)).setOnClickListener(this);
        ((SquareImageView) findCachedView(R.id.img_color_three)).setOnClickListener(this);
        ((ColorPickerView) findCachedView(R.id.color_picker_view)).addOnColorChangedListener((com.flask.colorpicker.OnColorChangedListener) (color) -> {
            // Only targets 1 and 2 take wheel colors. For 3, 4 and 7 the change is ignored;
            // gradients are edited through the slot dialog instead.
            switch (selectedTarget) {
                case 1:
                    sentTextColor = color;
                    applySentTextColor(color);
                    break;
                case 2:
                    receivedTextColor = color;
                    applyReceivedTextColor(color);
                    break;
            }
        });
    }

    /**
     * Mirror of showRecommendTab: highlights Advanced, hides the grid and shows the slot panel.
     */
    private final void showAdvanceTab() {
        MessengerTextView messengerTextView = (MessengerTextView) findCachedView(R.id.txt_advance);
        messengerTextView.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.bubble_tab_selected));
        MessengerTextView messengerTextView2 = (MessengerTextView) findCachedView(R.id.txt_recommend);
        messengerTextView2.setTextColor(ChatTheme.getStrokeColor());
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler_view_gradient);
        recyclerView.setVisibility(android.view.View.GONE);
        LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_tab_advance);
        linearLayout.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Attaches this fragment as the presenter's listener. release assumes prepare already ran,
     * because it reads presenter without a null check.
     */
    @Override
    public final void prepare() {
        presenter = new ColorChooserBase();
        ColorChooserBase receiver = presenter;
        receiver.attachView((ColorChooserListener) this);
    }

    /**
     * Destroys the presenter created in prepare.
     */
    @Override
    public final void release() {
        ColorChooserBase receiver = presenter;
        receiver.destroy();
    }

    /**
     * Maps each label/swatch pair to a slot: txt or img color_one gives 1, color_two gives 2,
     * color_three gives 3. A null view or any other id returns without action. The starting color
     * comes from the sent slot when the target is 3, otherwise from the received slot. Example:
     * tapping img_color_two with the target at 4 calls showColorPicker(2, receivedColorTwo, ...).
     */
    @Override
    public final void onClick(View view) {
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if ((id == null || id != R.id.txt_color_one) && (id == null || id != R.id.img_color_one)) {
            if ((id == null || id != R.id.txt_color_two) && (id == null || id != R.id.img_color_two)) {
                if (id == null || id != R.id.txt_color_three) {
                    if (id == null) {
                        return;
                    }
                    if (id != R.id.img_color_three) {
                        return;
                    }
                }
                if (selectedTarget == 3) {
                    showColorPicker(3, sentColorThree, getString(R.string.color_three));
                } else {
                    showColorPicker(3, receivedColorThree, getString(R.string.color_three));
                }
                return;
            }
            if (selectedTarget == 3) {
                showColorPicker(2, sentColorTwo, getString(R.string.color_two));
            } else {
                showColorPicker(2, receivedColorTwo, getString(R.string.color_two));
            }
            return;
        }
        if (selectedTarget == 3) {
            showColorPicker(1, sentColorOne, getString(R.string.color_one));
        } else {
            showColorPicker(1, receivedColorOne, getString(R.string.color_one));
        }
    }

    /**
     * Joins the colors as decimal ints separated by "/", with no trailing slash. Example: {-65536,
     * -16776961} gives "-65536/-16776961". With a target of 3 or 4, the gradient is applied to the
     * theme, the previews and the preferences at once. With any other target, the string is built
     * but nothing is applied.
     */
    @Override
    public final void onGradientClick(int[] colors) {
        StringBuilder stringBuilder = new StringBuilder();
        int length = colors.length;

        for (int i = 0; i < length; ++i) {
            int color = colors[i];
            // The last element is added without a separator, and the loop ends there.
            if (i == colors.length - 1) {
                stringBuilder.append(color);
                break;
            }

            stringBuilder.append(color);
            stringBuilder.append("/");
        }

        if (selectedTarget == 3) {
            ChatTheme.setGradientColors(colors);
            applySentGradientColors(colors);
            AppPreferences prefs = AppPreferences.Companion.getInstance();
            String string = stringBuilder.toString();
            prefs.putString("key_list_colors_gradient", string);
        }
        if (selectedTarget == 4) {
            ChatTheme.setReceivedGradientColors(colors);
            applyReceivedGradientColors(colors);
            AppPreferences prefs = AppPreferences.Companion.getInstance();
            String string = stringBuilder.toString();
            prefs.putString("key_list_colors_gradient_received", string);
        }
    }

    /**
     * The style index is only held in bubbleStyle here; apply saves it. setupChatPreviews runs
     * first to reset the previews. setStyle then applies the new index before the posted
     * updateGradient calls run.
     */
    @Override
    public final void onStyleSelected(ThemeColor bubbleChat) {
        selectedTarget = 7;
        bubbleStyle = bubbleChat.colorIndex;
        setupChatPreviews();
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setStyle(bubbleChat.colorIndex);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setStyle(bubbleChat.colorIndex);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setStyle(bubbleChat.colorIndex);
    }

    /**
     * Expands the sheet only if it is collapsed. Targets 1 and 2 show the wheel picker, seeded
     * with that side's unsaved text color. Targets 3 and 4 show the slot panel, with each swatch
     * painted from that side's slot fields. Any other value only expands the sheet.
     */
    private final void showTabPanel(int targets) {
        if (bottomSheet != null) {
            BottomSheetBehavior<?> current = bottomSheet;
            if (current != null && current.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior<?> sheet = bottomSheet;
                if (sheet != null) {
                    sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }

        switch (targets) {
            case 1:
                LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_tab_text_color);
                linearLayout.setVisibility(android.view.View.VISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(R.id.linear_tab_gradient_color);
                relativeLayout.setVisibility(android.view.View.GONE);
                MessengerTextView messengerTextView = (MessengerTextView) findCachedView(R.id.title_choose_color);
                messengerTextView.setText(getString(R.string.title_sent_color));
                ((ImageView) findCachedView(R.id.img_bubble)).setImageResource(R.drawable.ic_font);
                ((ColorPickerView) findCachedView(R.id.color_picker_view)).setInitialColor(sentTextColor, false);
                break;
            case 2:
                LinearLayout linearLayout2 = (LinearLayout) findCachedView(R.id.linear_tab_text_color);
                linearLayout2.setVisibility(android.view.View.VISIBLE);
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(R.id.linear_tab_gradient_color);
                relativeLayout2.setVisibility(android.view.View.GONE);
                MessengerTextView messengerTextView2 = (MessengerTextView) findCachedView(R.id.title_choose_color);
                messengerTextView2.setText(getString(R.string.title_received_color));
                ((ImageView) findCachedView(R.id.img_bubble)).setImageResource(R.drawable.ic_font);
                ((ColorPickerView) findCachedView(R.id.color_picker_view)).setInitialColor(receivedTextColor, false);
                break;
            case 3:
                LinearLayout linearLayout3 = (LinearLayout) findCachedView(R.id.linear_tab_text_color);
                linearLayout3.setVisibility(android.view.View.GONE);
                RelativeLayout relativeLayout3 = (RelativeLayout) findCachedView(R.id.linear_tab_gradient_color);
                relativeLayout3.setVisibility(android.view.View.VISIBLE);
                ((ImageView)findCachedView(R.id.img_bubble)).setImageResource(R.drawable.bubble);
                MessengerTextView messengerTextView3 = (MessengerTextView)findCachedView(R.id.title_choose_color);
                messengerTextView3.setText(getString(R.string.title_bubble_sent_color));
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_one),sentColorOne);
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_two),sentColorTwo);
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_three),sentColorThree);
                break;
            case 4:
                LinearLayout linearLayout4 = (LinearLayout)findCachedView(R.id.linear_tab_text_color);
                linearLayout4.setVisibility(android.view.View.GONE);
                RelativeLayout relativeLayout4 = (RelativeLayout)findCachedView(R.id.linear_tab_gradient_color);
                relativeLayout4.setVisibility(android.view.View.VISIBLE);
                ((ImageView)findCachedView(R.id.img_bubble)).setImageResource(R.drawable.bubble);
                MessengerTextView messengerTextView4 = (MessengerTextView)findCachedView(R.id.title_choose_color);
                messengerTextView4.setText(getString(R.string.title_bubble_received_color));
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_one),receivedColorOne);
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_two),receivedColorTwo);
                ChatTheme.ThemeHelper.setStrokedBackground((SquareImageView)findCachedView(R.id.img_color_three),receivedColorThree);
                break;
        }
    }

    /**
     * Drops cached views so lookups made after the view is recreated search the new hierarchy.
     */
    @Override
    public final void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks the id up in the cache, then in the fragment's root view. Before the view exists it
     * returns null without caching, and callers that cast and dereference then throw. A null
     * result is stored, but the next call looks it up again because get also returns null.
     */
    @Override
    public final View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * The cache is cleared after super, so no View from the destroyed hierarchy is kept or reused.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Holds no state. The byte constructor only calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
