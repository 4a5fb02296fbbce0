/*
 * Shows one product, chosen by setSku or the "productId" argument. The product's info decides the
 * title, the description, and whether the button buys or is disabled. bind fills the views and
 * runs again on each setSku call once the views exist. The click listener set beforehand is
 * attached to the button, and the button's tag tells that listener which action and product it is.
 */
package com.valteno.android.whitelabel.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One product page of the store: its title, description and price, and a button that buys it
 * (tagged "storePurchase:sku") or, where it cannot be bought here, opens its store page ("store:sku").
 */
public class ProductFragment extends Fragment {

    private String sku;
    private View.OnClickListener itemClickListener;
    private TextView titleView;
    private TextView descriptionView;
    private Button buyButton;

    /**
     * Attached only during bind, so it must be set before the view is built or before setSku.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSku(String sku) {
        // Before the view exists, bind returns at once and the sku waits for onCreateView.
        this.sku = sku;
        bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(getActivity());
        titleView.setTextSize(22);
        titleView.setTextColor(Color.BLACK);
        descriptionView = new TextView(getActivity());
        descriptionView.setTextColor(Color.DKGRAY);
        buyButton = new Button(getActivity());
        root.addView(titleView);
        root.addView(descriptionView);
        root.addView(buyButton);
        // The argument is read only when setSku has not already supplied a product.
        if (sku == null && getArguments() != null) {
            sku = getArguments().getString("productId");
        }
        bind();
        return root;
    }

    private void bind() {
        // Waits until both the views and a sku exist.
        if (titleView == null || sku == null) {
            return;
        }
        ProductInfo info = new ProductInfo(sku);
        // Falls back to the sku when the product info has no title.
        titleView.setText(info.getTitle() != null ? info.getTitle() : sku);
        descriptionView.setText(info.getDescription());
        boolean purchasable = info.isPurchasable();
        // A purchasable item with price "1.99" reads "Buy 1.99", and with no price just "Buy ".
        // Otherwise the button reads "Not available" and is disabled.
        buyButton.setText(purchasable ? "Buy " + (info.getPrice() != null ? info.getPrice() : "") : "Not available");
        buyButton.setEnabled(purchasable);
        // Joins the action type and sku with a colon, so one shared listener can tell both apart.
        buyButton.setTag((purchasable ? ProductInfo.PURCHASE_TYPE : ProductInfo.STORE_TYPE) + ":" + sku);
        buyButton.setOnClickListener(itemClickListener);
    }
}
