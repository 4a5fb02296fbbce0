package com.valteno.android.store;

import com.valteno.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing SKU's details, parsed from JSON.
 */

public final class SkuDetails {
	private String sku;
	private String type;
	private String price;
	private String title;
	private String description;
	private String json;
	private String productId;

    /**
     * Parse an SKU details json record.
     * 
     * @param itemType
     * 			type of item SKU.
     * @param json
     * 			the json for the SKU.
     */
	public SkuDetails(String itemType, String json)
	{
        // On malformed JSON, sku and json are set but every parsed field stays null.
        try {
    		this.sku = itemType;
    		this.json = json;
    
            JSONObject object = new JSONObject(this.json);
            // optString gives "" for a missing key, so a parsed record never holds null fields.
            this.productId = object.optString("productId");
            this.type = object.optString("type");
            this.price = object.optString("price");
            this.title = object.optString("title");
            this.description = object.optString("description");
            
            // Strip the " (app name)" suffix from the title.
            this.title = this.title.replace(String.format(" (%s)", AppUtils.getAppLabel()), "");
        }
        catch (JSONException e) {
            // The parse error is only printed; the constructor still returns normally.
            e.printStackTrace();
        }
	}
    
    public String getProductId() {
        return productId;
    }

    public String getPrice() {
    	return price;
    }
    
    public String getTitle() {
    	return title;
    }
    
    public String getDescription() {
    	return description;
    }
    
    @Override
    public String toString() {
    	// Shows the raw JSON as given, not the parsed fields.
    	return "SkuDetails:" + json;
    }
}
