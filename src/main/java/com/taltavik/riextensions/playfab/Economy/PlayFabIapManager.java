/*
 * Holds a private helper that validates a Google Play purchase through PlayFab while a progress
 * dialog is shown. It returns the fulfillments from the response, or null. It finds the product
 * for the purchase's first SKU with PlayFabIapValidator.getIapProduct. It reads the price with
 * Long.parseLong on the product's price string instead of the validator's price parsing.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.android.billingclient.api.Purchase;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Responsible for validating inapp purchases from playfab host
 * */
public class PlayFabIapManager {


    private List<PlayFabClientModels.CatalogItem> catalogItems;


    /**
     * Using PlayFab Services to validate purchase from google play store
     */
    private static ArrayList<PlayFabClientModels.PurchaseReceiptFulfillment> validatePurchse(Purchase purchase) {
        // Declared before the try so the catch block can dismiss a dialog that was created before
        // the failure.
        ProgressDialog progressDialog=null;
        try {
            progressDialog=new ProgressDialogAndroid(0);
            progressDialog.setMessage("Please wait...");
            progressDialog.setVisible(true);
            if(!Utility.isInternetConnected()) {
                DialogboxManager.showOptionsDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
                progressDialog.setVisible(false);
                progressDialog.dismiss();
                return null;
            }

            // Only the first SKU of the purchase is used for the lookup.
            IAPProduct iapProduct = PlayFabIapValidator.getIapProduct(purchase.getSkus().get(0));

            if(iapProduct != null)
            {
                PlayFabClientModels.ValidateGooglePlayPurchaseRequest validationRequest = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();
                validationRequest.CatalogVersion = null;
                validationRequest.CurrencyCode = iapProduct.currencyCode;
                // A price string that is not a plain whole number makes parseLong throw, which
                // goes to the catch block and dismisses the dialog.
                validationRequest.PurchasePrice = Long.parseLong(iapProduct.price);
                validationRequest.ReceiptJson = purchase.getOriginalJson();
                validationRequest.Signature = purchase.getSignature();

                // Synchronous PlayFab call; the returned result carries either an Error or a
                // Result.
                PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> result = PlayFabClientAPI.ValidateGooglePlayPurchase(validationRequest);

                if (result.Error == null) {     //Success
                    if(result.Result != null && result.Result.Fulfillments != null && result.Result.Fulfillments.size() > 0)
                    {
                        return result.Result.Fulfillments;
                    } else
                    {
                        progressDialog.setVisible(false);
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception ex) {
            if(progressDialog!=null)
            {
                progressDialog.setVisible(false);
                progressDialog.dismiss();
            }

        }
        // Reached when the product is not found, when the request returns an error, when
        // validation yields no fulfillments, or when an exception is thrown.
        return null;
    }



}
