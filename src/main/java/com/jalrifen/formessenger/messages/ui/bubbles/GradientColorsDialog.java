/*
 * Shows a dialog with a four-column grid of bubble colors and passes taps to the given
 * OnBubbleSelectedListener through GradientBubbleAdapter. The constructor inflates
 * dialog_colors_gradient, then attaches a GridLayoutManager and the adapter to
 * recycler_view_gradient. It then fills the adapter's bubbleColors from the list_color_star string
 * array. The layout must be set before the RecyclerView lookups, and notifyDataSetChanged runs
 * after the list is replaced so the grid redraws.
 */
package com.jalrifen.formessenger.messages.ui.bubbles;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.ui.bubbles.adapter.GradientBubbleAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class GradientColorsDialog extends Dialog{

    private GradientBubbleAdapter.OnBubbleSelectedListener listener;

    private GradientBubbleAdapter adapter;

    public GradientColorsDialog(Context context,
                            GradientBubbleAdapter.OnBubbleSelectedListener onListenerClick) {
        super(context);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onListenerClick, "onListenerClick");
        this.listener = onListenerClick;
        setContentView(R.layout.dialog_colors_gradient);

        adapter = new GradientBubbleAdapter(listener);

        RecyclerView recyclerViewGradient = (RecyclerView) findViewById(R.id.recycler_view_gradient);
        Intrinsics.checkExpressionValueIsNotNull(recyclerViewGradient, "recycler_view_gradient");

        // Four columns, so a ten-entry color array lays out as rows of 4, 4 and 2.
        recyclerViewGradient.setLayoutManager((RecyclerView.LayoutManager) (new GridLayoutManager(getContext(), 4)));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_gradient);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler_view_gradient");
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);

        GradientBubbleAdapter adapter = this.adapter;
        if (adapter != null) {
            Context dialogContext = getContext();
            Intrinsics.checkExpressionValueIsNotNull(dialogContext, "context");

            String[] listColors = dialogContext.getResources().getStringArray(R.array.list_color_star);

            Intrinsics.checkExpressionValueIsNotNull(listColors, "context.resources.getStr…(R.array.list_color_star)");

            Intrinsics.checkParameterIsNotNull(listColors, "arrayList");
            // Clearing first makes the resource array the list's whole contents, so the grid holds
            // exactly its entries in resource order.
            adapter.bubbleColors.clear();
            Collection colors = (Collection) adapter.bubbleColors;
            Intrinsics.checkParameterIsNotNull(colors, "$this$addAll");
            Intrinsics.checkParameterIsNotNull(listColors, "elements");
            Intrinsics.checkParameterIsNotNull(listColors, "$this$asList");
            // Wraps the string array as a list so addAll can append its elements to bubbleColors.
            List colorList = Arrays.asList(listColors);
            Intrinsics.checkExpressionValueIsNotNull(colorList, "ArraysUtilJVM.asList(this)");
            colors.addAll((Collection) colorList);

            adapter.notifyDataSetChanged();
        }
    }

}
