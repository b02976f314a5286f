/*
 * Lets the user choose a chat background: a two-color gradient from the light or dark palettes, or
 * a cropped image from the device with blur and brightness. loadData fills a horizontal list whose
 * first entry starts the image flow. That flow checks storage permissions, opens a document
 * picker, crops the result with UCrop, and renders the cropped file through Glide and Blurry into
 * the preview. Gradient picks save their colors at once and paint the preview, while the apply
 * button persists the chosen type and restarts the activity so the new theme loads.
 * backgroundType, imageUri, blurLevel and brightness are shared between the listeners and
 * applyBackground, and views come from a cache that onDestroyView empties.
 */
package com.jalrifen.formessenger.messages.ui.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.ColorPalette;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.prefs.AudioSettings;
import com.jalrifen.formessenger.messages.storage.StoragePaths;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.MessageView;
import com.jalrifen.formessenger.messages.ui.background.gradient.BackgroundColorAdapter;
import com.jalrifen.formessenger.messages.util.DrawableUtils;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public final class BackgroundFragment extends BaseFragment implements BackgroundColorAdapter.OnBackgroundClickListener, BackgroundView {
    public static final Companion Companion = new Companion((byte) 0);
    private BackgroundPresenter backgroundPresenter;
    private BackgroundColorAdapter backgroundAdapter;
    /**
     * Theme code of the last palette picked: 1 light, 2 dark, 3 custom image. It starts at 1, so
     * applying without any pick selects the light gradient.
     */
    private int backgroundType = 1;
    /**
     * Blur radius taken from sb_blur, where 0 shows the image unblurred. initFragment overwrites
     * it with the stored level.
     */
    private int blurLevel = 10;
    /**
     * Value from seek_brightness, used by applyCustomImage as two digits of the overlay's alpha.
     */
    private int brightness = 10;
    /**
     * Maps view id to view for findCachedView; it is created on first lookup.
     */
    private HashMap viewCache;
    /**
     * URI string of the cropped image. Empty means no custom image, which hides the custom panel
     * and stops the seek bars from re-rendering.
     */
    private String imageUri = "";
    /**
     * The first two gradient colors as decimal ints joined by "/".
     */
    private String listColorGradient;
    /**
     * Created in initFragment; applyBackground relies on it being set.
     */
    private AudioSettings preference;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    /**
     * Shows the custom panel and loads imageUri into img_background, blurred and darkened by the
     * current levels. An empty URI hides the panel instead. Any exception is printed and the
     * preview is left as it was.
     */
    private final void applyCustomImage() {
        try {
            boolean noImage;
            String uri = this.imageUri;
            if (uri.length() == 0) {
                noImage = true;
            } else {
                noImage = false;
            }
            if (noImage) {
                LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_custom_background);
                linearLayout.setVisibility(View.GONE);
                return;
            }
            LinearLayout linearLayout2 = (LinearLayout) findCachedView(R.id.linear_custom_background);
            linearLayout2.setVisibility(View.VISIBLE);
            ((ImageView) findCachedView(R.id.img_background)).setBackground(null);
            // The disk cache is off, and the signature is the file's modification time.
            // Re-cropping into the same file name therefore gives a new cache key and loads the
            // fresh image rather than a memory-cached old one.
            Glide.with((FragmentActivity) getBaseActivity()).load(Uri.parse(this.imageUri)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .signature((Key) new StringSignature(String.valueOf(new File(Uri.parse(this.imageUri).getPath()).lastModified()))).centerCrop()
                    .into((Target) new SimpleTarget() {
                        @Override
                        public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            // With zero blur the bitmap is shown as is, so brightness has no
                            // effect.
                            if (BackgroundFragment.this.blurLevel == 0) {
                                ((ImageView) BackgroundFragment.this.findCachedView(R.id.img_background)).setImageBitmap(bitmap);
                                return;
                            }
                            // Brightness is applied as a black overlay whose alpha is the brightness value
                            if (BackgroundFragment.this.brightness >= 10) {
                                jp.wasabeef.blurry.Blurry.with((Context) BackgroundFragment.this.getBaseActivity()).radius(BackgroundFragment.this.blurLevel)
                                        .color(Color.parseColor("#" + BackgroundFragment.this.brightness + "000000")).from(bitmap)
                                        .into((ImageView) BackgroundFragment.this.findCachedView(R.id.img_background));
                                return;
                            }
                            jp.wasabeef.blurry.Blurry.with((Context) BackgroundFragment.this.getBaseActivity()).radius(BackgroundFragment.this.blurLevel)
                                    .color(Color.parseColor("#10000000")).from(bitmap)
                                    .into((ImageView) BackgroundFragment.this.findCachedView(R.id.img_background));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the choice according to backgroundType: 1 gives the light gradient, 3 the custom
     * image with its URI, blur and brightness, and any other value the dark gradient. The custom
     * and dark cases both set the dark base style. Gradient colors are not written here because
     * onBackgroundClick already saved them.
     */
    private final void applyBackground() {
        AppPreferences.Companion.getInstance().putBoolean("key_is_select_bubble", true);
        int type = this.backgroundType;
        if (type != 1) {
            if (type == 3) {
                this.preference.themeModel.setValue("background_custom");
                this.preference.themeModel.observe(() -> Unit.INSTANCE);
                AppPreferences.Companion.getInstance().putString("key_uri_background", this.imageUri);
                AppPreferences.Companion.getInstance().putInt("lever_blur", this.blurLevel);
                AppPreferences.Companion.getInstance().putInt("LEVEL_BRIGHTNESS", this.brightness);
                getBaseActivity().setTheme(com.hal.mnger.os.R.style.AppTheme_Base_BackgroundDark);
                ChatTheme.ThemeHelper.applyThemeChecked(ChatTheme.ThemeStyle.BACKGROUND_CUSTOM, (Context) getBaseActivity());
            } else {
                this.preference.themeModel.setValue("background_dark_gradient");
                this.preference.themeModel.observe(() -> Unit.INSTANCE);
                getBaseActivity().setTheme(com.hal.mnger.os.R.style.AppTheme_Base_BackgroundDark);
                ChatTheme.ThemeHelper.applyThemeChecked(ChatTheme.ThemeStyle.BACKGROUND_DARK, (Context) getBaseActivity());
            }
        } else {
            this.preference.themeModel.setValue("background_light_gradient");
            getBaseActivity().setTheme(com.hal.mnger.os.R.style.AppTheme_Base_BackgroundLight);
            ChatTheme.ThemeHelper.applyThemeChecked(ChatTheme.ThemeStyle.BACKGROUND_LIGHT, (Context) getBaseActivity());
        }
        // Restart the activity so the new theme takes effect
        getBaseActivity().finish();
        getBaseActivity().startActivity(getBaseActivity().getIntent());
    }

    @Override
    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public final void initFragment(Bundle bundle) {
        this.preference = new AudioSettings((Context) getBaseActivity());
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setMessageType(ChatView.BubblePosition.FIRST, true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setMessageType(ChatView.BubblePosition.END, true);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setIsSend(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setMessageType(ChatView.BubblePosition.FA, false);
        this.backgroundAdapter = new BackgroundColorAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler_view_gallery);
        BaseActivity baseActivity = getBaseActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager((Context) baseActivity, 0, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.recycler_view_gallery);
        BackgroundColorAdapter backgroundColorAdapter = this.backgroundAdapter;
        recyclerView2.setAdapter(backgroundColorAdapter);
        this.blurLevel = ChatTheme.getBlurLevel();
        this.brightness = ChatTheme.getBrightnessLevel();
    }

    @Override
    public final void onBackgroundClick(ColorPalette colorPalette, int position) {
        this.backgroundType = colorPalette.theme;
        if (position == 0) {
            try {
                Activity activity = (Activity) getBaseActivity();
                Context context = (Context) activity;
                // Before Android M, storage permissions are granted at install time, so they count
                // as held.
                boolean hasSelfPermissions = (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
                if (!hasSelfPermissions) {
                    // Request code 282 is matched in onRequestPermissionsResult.
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 282);
                }
                // The picker opens here only when both permissions are already held; otherwise
                // onRequestPermissionsResult opens it once they are granted.
                if (hasSelfPermissions) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setAction("android.intent.action.OPEN_DOCUMENT");
                    // Request code 291 is matched in onActivityResult, which sends the chosen
                    // image to crop.
                    startActivityForResult(Intent.createChooser(intent, "Select image"), 291);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // A gradient pick hides the custom panel but keeps imageUri.
        LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.linear_custom_background);
        linearLayout.setVisibility(View.GONE);
        int[] colors = colorPalette.colors;
        // Only the first two colors are used. For example, #FF0000 and #0000FF are stored as
        // "-65536/-16776961".
        this.listColorGradient = String.valueOf(colors[0]) + "/" + colors[1];
        AppPreferences prefs = AppPreferences.Companion.getInstance();
        prefs.putString("key_list_colors_background_gradient", this.listColorGradient);
        ChatTheme.setBackgroundGradientColors(colors);
        ((ImageView) findCachedView(R.id.img_background)).setImageDrawable(null);
        ImageView imageView = (ImageView) findCachedView(R.id.img_background);
        ImageView imageView2 = (ImageView) findCachedView(R.id.img_background);
        imageView.setBackground(DrawableUtils.Companion.createGradientDrawable(colors, (View) imageView2));
    }

    @Override
    public final int getLayoutId() {
        return com.hal.mnger.os.R.layout.fragment_background;
    }

    @Override
    public final void setupViews() {
        // Tints the back arrow with the theme's stroke color and puts both seek bars at the stored
        // levels, matching the fields set in initFragment.
        int strokeColor = ChatTheme.getStrokeColor();
        ImageView[] viewArr = new ImageView[1];
        ImageView imageView = (ImageView) findCachedView(R.id.img_back_background);
        viewArr[0] = imageView;
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, viewArr);
        SeekBar seekBar = (SeekBar) findCachedView(R.id.seek_brightness);
        seekBar.setProgress(ChatTheme.getBrightnessLevel());
        seekBar = (SeekBar) findCachedView(R.id.sb_blur);
        seekBar.setProgress(ChatTheme.getBlurLevel());
    }

    @Override
    public final void setupListeners() {
        ((ImageView) findCachedView(R.id.img_back_background)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackgroundFragment.this.getBaseActivity().onBackPressed();
            }
        });
        ((MessengerTextView) findCachedView(R.id.txt_apply_background)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackgroundFragment.this.applyBackground();
            }
        });
        ((SeekBar) findCachedView(R.id.sb_blur)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BackgroundFragment.this.blurLevel = progress;
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                if (BackgroundFragment.this.imageUri.length() > 0) {
                    BackgroundFragment.this.applyCustomImage();
                }
            }
        });
        ((SeekBar) findCachedView(R.id.seek_brightness)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BackgroundFragment.this.brightness = progress;
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                if (BackgroundFragment.this.imageUri.length() > 0) {
                    BackgroundFragment.this.applyCustomImage();
                }
            }
        });
    }

    @Override
    public final void loadData() {
        Context context = (Context) getBaseActivity();
        List arrayList = new ArrayList();
        String[] stringArray = context.getResources().getStringArray(com.hal.mnger.os.R.array.list_color_background_light);
        arrayList.add(new ColorPalette(3, new int[]{Color.parseColor("#7af87e"), Color.parseColor("#7646FF")}));
        // Colors are stored in pairs: each palette takes two consecutive entries
        IntProgression lightRange = RangesKt.step(RangesKt.until(0, stringArray.length), 2);
        // For 6 entries the progression is 0, 2, 4 with last 4. For an empty array last is -1, so
        // the check below skips the loop.
        int index = lightRange.getFirst();
        int last = lightRange.getLast();
        int step = lightRange.getStep();
        if (step < 0 ? index >= last : index <= last) {
            while (true) {
                arrayList.add(new ColorPalette(1, new int[]{Color.parseColor(stringArray[index]), Color.parseColor(stringArray[index + 1])}));
                // The loop ends on the progression's last index rather than on a bound test, so
                // index + 1 is the pair's second color.
                if (index == last) {
                    break;
                }
                index += step;
            }
        }
        String[] stringArray2 = context.getResources().getStringArray(com.hal.mnger.os.R.array.list_color_background_dark);
        // Dark palettes are read with the same pair stepping as the light ones.
        IntProgression darkRange = RangesKt.step(RangesKt.until(0, stringArray2.length), 2);
        index = darkRange.getFirst();
        last = darkRange.getLast();
        step = darkRange.getStep();
        if (step < 0 ? index >= last : index <= last) {
            while (true) {
                arrayList.add(new ColorPalette(2, new int[]{Color.parseColor(stringArray2[index]), Color.parseColor(stringArray2[index + 1])}));
                if (index == last) {
                    break;
                }
                index += step;
            }
        }
        BackgroundColorAdapter backgroundColorAdapter = this.backgroundAdapter;
        // The list always holds at least the custom entry, so the adapter contents are replaced.
        if (arrayList.size() != 0) {
            backgroundColorAdapter.backgrounds.clear();
            backgroundColorAdapter.backgrounds.addAll((Collection) arrayList);
            backgroundColorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void prepare() {
        // The presenter is created and bound here; release destroys it, so release needs prepare
        // to have run first.
        this.backgroundPresenter = new BackgroundPresenter();
        BackgroundPresenter backgroundPresenter = this.backgroundPresenter;
        backgroundPresenter.attachView((BackgroundView) this);
    }

    @Override
    public final void release() {
        BackgroundPresenter backgroundPresenter = this.backgroundPresenter;
        backgroundPresenter.destroy();
    }

    @Override
    public final void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once both are granted, the picker opens as if the custom entry were tapped again.
        if (requestCode == 282 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Entry 0 is the custom-image palette from loadData, so this reruns the picker path
            // now that both permissions are held.
            onBackgroundClick(this.backgroundAdapter.backgrounds.get(0), 0);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != -1) {
            return;
        }
        Uri data;
        Uri resultUri;
        if (requestCode == 291) {
            if (intent != null) {
                data = intent.getData();
                if (data != null) {
                    StoragePaths storagePaths = StoragePaths.INSTANCE;
                    // The background directory is created if absent so that UCrop can write its
                    // output there.
                    File file = new File(StoragePaths.getBackgroundDir());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The crop always writes the same file, sized 2:3 and at most 500×750. Its
                    // result returns here with UCrop.REQUEST_CROP.
                    UCrop.of(data, Uri.fromFile(new File(file, "image_crop_name.png")))
                            .withAspectRatio(2.0f, 3.0f).withMaxResultSize(500, 750)
                            .start((Context) getBaseActivity(), (Fragment) this);
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && intent != null && (resultUri = UCrop.getOutput(intent)) != null) {
            String uri = resultUri.toString();
            // The URI is held only in the field until applyBackground persists it for type 3.
            this.imageUri = uri;
            applyCustomImage();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
