/*
 * Decides whether a Google Play purchase is accepted by validating its receipt with PlayFab and
 * returning true or false. validatePurchase first checks the PlayFab login and then the network
 * connection. It looks the product up by the purchase's first SKU and builds a validation request
 * with the price in hundredths. It then sends the request synchronously and accepts the purchase
 * only if the response has no error and holds at least one fulfillment. getIapProduct is protected
 * so that other classes in the package can reuse the product lookup.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.android.billingclient.api.Purchase;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PlayFabIapValidator {

    /**
     * Validates a Google Play purchase using the PlayFab host
     *
     * @param purchase   , Google purchase to validate using playfab host
     */
    public static boolean validatePurchase(Purchase purchase) {

        print("Validation started for product: " + purchase.getSkus().get(0));

        try
        {
            // When the player is not logged in to PlayFab, the purchase is accepted without server
            // validation, so offline purchases still go through.
            if (!PlayFabManager.isLoggedIn()) { //For offline productPurchase  User playfab not logged in
                print("Validation failed for product: " + purchase.getSkus().get(0) + ", Reason: " + "PlayFab not logged in");
                return true;
            }

            IAPProduct iapProduct = getIapProduct(purchase.getSkus().get(0));


            // Connectivity is checked after the product lookup; without a connection the user sees
            // an error dialog and the purchase is rejected.
            if (!Utility.isInternetConnected()) {
                DialogboxManager.showOptionsDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
                print("Validation failed for product: " + purchase.getSkus().get(0) + ", Reason: " + "Internet not connected");
                return false;
            }

            if (iapProduct != null) {

                PlayFabClientModels.ValidateGooglePlayPurchaseRequest validationRequest = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();
                validationRequest.CatalogVersion = null;
                validationRequest.CurrencyCode = iapProduct.currencyCode;
                // The price is sent as a whole number of hundredths, so "$2.50" becomes 250.
                validationRequest.PurchasePrice = parseProductPrice(iapProduct.price);
                validationRequest.ReceiptJson = purchase.getOriginalJson();
                validationRequest.Signature = purchase.getSignature();

                debugRequestParameters(validationRequest);

                PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> result = PlayFabClientAPI.ValidateGooglePlayPurchase(validationRequest);

                if (result.Error == null) {     //Success
                    // A response with no error still counts as a failure unless it carries at
                    // least one fulfillment.
                    if (result.Result == null || result.Result.Fulfillments == null || result.Result.Fulfillments.size() <= 0) {  //Validation response is not with expected values
                        print("Validation failed for product: " + purchase.getSkus().get(0) + ", Reason: " + "Result.Result == null OR Result.Result.Fulfillments == null  OR Result.Result.Fulfillments.size() <= 0");
                        return false;
                    }
                } else {        //Failed
                    print("Validation Failed for product: " + purchase.getSkus().get(0) + ", Reason: " + (result.Error != null?result.Error.errorMessage:result.Error.httpStatus));
                    return false;
                }
                return true;
            }

        } catch (Exception ex) {
            // Any exception, including a price parse failure or a network error, is logged and
            // treated as a rejected purchase.
            print("Validation failed for product: " + purchase.getSkus().get(0) + ", Reason: " + "Exception - " + ex.getMessage());
            return false;
        }


        // Reached only when no product matches the SKU, so an unknown product is rejected.
        return false;
    }



    /**
     * Helper method to close progress spinner
     */
    private static void closeProgressSpinner(ProgressDialog progressDialog) {
        // Accepts null so callers can pass a dialog that may never have been created.
        if (progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dispose();
        }
    }


    /**
     * Extracting price as integer from  string received from GoogleSDK by removing currency signs
     *
     * @param productPrice, Price of item as string in required format e.g. "Rs. 399", "Rs.500.00"
     */
    private static long parseProductPrice(String productPrice) {
        // Strips every character other than digits, commas and points, so "2,50 €" becomes "2,50".
        productPrice = productPrice.replaceAll("[^\\d,.]+", "").trim();  //Getting only numbers and separators (i.e. comma or point), a comma is treated as decimal point
        print("Parsing productPrice: " + productPrice);
        // Every comma is turned into a point before parsing, so "2,50" is read as 2.5; a string
        // left with no digits throws NumberFormatException to the caller.
        float calculatedPrice = Float.parseFloat(productPrice.contains(",") ? productPrice.replace(",", ".") : productPrice);
        calculatedPrice *= 100; //Multiplying by 100 as request does not accept float value
        // The fraction is cut off by the cast, so 2.5 * 100 = 250.0 gives 250.
        return (int) calculatedPrice;
    }


    /**
     * Iterating through IAP product list and searching for a product with matching product id
     */
    protected static IAPProduct getIapProduct(String productId) {

        String productIds[] = {productId};
        // The lookup may return several products, so the loop picks the one whose productId equals
        // the argument; the method returns null when none matches or when the array is null or
        // empty.
        IAPProduct iapProductArray[] = IAP.getProductInfoById(productIds);
        if (iapProductArray != null && iapProductArray.length > 0) {
            for (IAPProduct iapProduct : iapProductArray) {
                if (iapProduct.productId.equals(productId)) {
                    return iapProduct;
                }
            }
        }

        return null;
    }

    /**
     * Logs the request fields before it is sent, including the full receipt JSON.
     */
    private static void debugRequestParameters(PlayFabClientModels.ValidateGooglePlayPurchaseRequest validationRequest)
    {
        print("|---- validationRequest - receiptRequest.CatalogVersion: " + validationRequest.CatalogVersion);
        print("|---- validationRequest - receiptRequest.CurrencyCode: " + validationRequest.CurrencyCode);
        print("|---- validationRequest - receiptRequest.PurchasePrice: " + validationRequest.PurchasePrice);
        print("|---- validationRequest - receiptRequest.ReceiptJson: " + validationRequest.ReceiptJson);
        print("|---- validationRequest - receiptRequest.CatalogVersion: " + validationRequest.CatalogVersion);
    }


    /**
     * Prefixes every log line with the class tag so its Debug output can be filtered.
     */
    private static void print(String data) {
        Debug.print("<<PlayFab - PlayFabIapValidator" + ">> " + data);
    }

}
