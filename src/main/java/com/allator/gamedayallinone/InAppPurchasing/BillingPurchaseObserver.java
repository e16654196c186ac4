/*
 * Handles Amazon in-app purchasing callbacks and turns entitled receipts into unlocks kept by
 * StaticData. A successful user-id response stores the user on AllInOneActivity.mAct, calls
 * deleteSchools when the signed-in user has changed, and then requests purchase updates starting
 * from an offset saved for that user. Purchase-update receipts for ENTITLED items are matched to a
 * position in the product_ids array and unlocked by that index. A new ENTITLED purchase notifies
 * the SongActivity given through setSongActivity. Failures are logged and, for purchase and
 * purchase-update errors, shown as long toasts on AllInOneActivity.mAct.
 */
package com.allator.gamedayallinone.InAppPurchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.allator.collegeringtones.R;
import com.allator.gamedayallinone.AllInOneActivity;
import com.allator.gamedayallinone.SongActivity;
import com.allator.gamedayallinone.StaticData;

/**
 * Listens to asynchronous updates from the Amazon in-app purchasing service.
 */
public class BillingPurchaseObserver extends BasePurchasingObserver {

	private static final String TAG = "BillingPurchaseObserver";
	/**
	 * Key for the purchase-updates offset, read from a preferences file named after the user id;
	 * when it is absent the value "0" is used.
	 */
	static final String OFFSET = "offset";

	/**
	 * Must be set before an ENTITLED purchase response arrives, because onPurchaseResponse calls
	 * it without a null check.
	 */
	private SongActivity songActivity;

	public BillingPurchaseObserver(Context context) {
		super(context);
	}

	public void setSongActivity(SongActivity act) {
		songActivity = act;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse
	 * (com.amazon.inapp.purchasing.GetUserIdResponse)
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		GetUserIdRequestStatus status = getUserIdResponse
				.getUserIdRequestStatus();
		if (status == GetUserIdRequestStatus.SUCCESSFUL) {
			Log.i(TAG, "User id request successful");
			((AllInOneActivity) AllInOneActivity.mAct)
					.setCurrentUser(getUserIdResponse.getUserId());

			// Naming the preferences file after the user id gives each user a separate stored
			// offset.
			SharedPreferences allSettings = AllInOneActivity.mAct
					.getSharedPreferences(getUserIdResponse.getUserId(),
							Context.MODE_PRIVATE);
			String offset = allSettings.getString(OFFSET, "0");

			// A second preferences file, shared by all users, holds the last signed-in id, so a
			// switch of user can be detected across launches.
			allSettings = AllInOneActivity.mAct.getSharedPreferences("UserID",
					Context.MODE_PRIVATE);
			String oldUserID = allSettings.getString("oldUserId", "");

			// A different user signed in: drop the previous user's purchases
			if (!oldUserID.equals(getUserIdResponse.getUserId())) {
				StaticData.getInstance().deleteSchools();
				SharedPreferences.Editor e = allSettings.edit();
				e.putString("oldUserId", getUserIdResponse.getUserId());
				e.commit();
			}

			// setCurrentUser runs before this request so that onPurchaseUpdatesResponse, which
			// drops responses for any other user, accepts the reply.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset
					.fromString(offset));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse
	 * (com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
	 */
	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse
				.getPurchaseUpdatesRequestStatus();

		// Guards against a late response for a user who is no longer current, so that their
		// receipts are not credited to the new user.
		if (!purchaseUpdatesResponse.getUserId().equals(
				((AllInOneActivity) AllInOneActivity.mAct).getCurrentUser())) {
			Log.e(TAG, "Current user is different than purchase user");
			return;
		}

		// Only SUCCESSFUL and FAILED are handled; any other status leaves state unchanged without
		// a message.
		switch (status) {
		case SUCCESSFUL:
			String sku;
			// You should always iterate over all of the receipts,
			// rather than just one of them:
			for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				sku = receipt.getSku();
				Item.ItemType itemType = receipt.getItemType();
				switch (itemType) {
				case ENTITLED:

					// A receipt's position in product_ids is the index passed to boughtSchool. For
					// example, a SKU equal to the third entry, ignoring case, yields index 2.
					String[] skus = AllInOneActivity.mAct.getResources()
							.getStringArray(R.array.product_ids);
					int index = -1;

					for (int i = 0; i < skus.length; i++) {
						// A null SKU never matches, so index stays -1 and the receipt is logged as
						// unknown.
						if (sku != null && sku.equalsIgnoreCase(skus[i])) {
							index = i;
							break;
						}
					}

					if (index >= 0) {
						StaticData.getInstance().boughtSchool(index);
					} else {
						Log.e(TAG, "Unknown sku in receipt");
					}

					break;
				case SUBSCRIPTION:

					break;
				case CONSUMABLE:

					break;
				default:

				}
			}

			break;
		case FAILED:
			Log.e(TAG, "Error getting past purchases");
			Toast.makeText(AllInOneActivity.mAct,
					"Error getting past purchases, please try again later.",
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(
	 * com.amazon.inapp.purchasing.ItemDataResponse)
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		ItemDataRequestStatus status = itemDataResponse
				.getItemDataRequestStatus();
		if (status == ItemDataRequestStatus.SUCCESSFUL) {
			itemDataResponse.getItemData();
			Log.i(TAG, "Item data request successful");
		} else if (status == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS) {
			Log.e(TAG, "Successful but with unavailable skus");
		} else if (status == ItemDataRequestStatus.FAILED) {
			Log.e(TAG, "Failed to get item data");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse(com
	 * .amazon.inapp.purchasing.PurchaseResponse)
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
		if (status == PurchaseRequestStatus.SUCCESSFUL) {
			Log.i(TAG, "Purchase successful");
			Receipt receipt = purchaseResponse.getReceipt();
			Item.ItemType itemType = receipt.getItemType();
			// Of the item types, only ENTITLED acts here; CONSUMABLE and SUBSCRIPTION purchases
			// are logged as successful but change nothing.
			switch (itemType) {
				case CONSUMABLE:
		
					break;
				case ENTITLED:
					// don't have to do anything except refresh the list of purchases
					songActivity.notifyItemPurchased();
					break;
				case SUBSCRIPTION:
		
					break;
				default:
	
				}
		} else if (status == PurchaseRequestStatus.ALREADY_ENTITLED) {
			// The user is told they already own the item; songActivity is not notified in this
			// case.
			Log.e(TAG, "Already entitled");
			Toast.makeText(AllInOneActivity.mAct,
					"You already purchased this song.", Toast.LENGTH_LONG)
					.show();

		} else if (status == PurchaseRequestStatus.INVALID_SKU) {
			Log.e(TAG, "Invalid sku");
			Toast.makeText(AllInOneActivity.mAct,
					"Sorry, that item is not Available.", Toast.LENGTH_LONG)
					.show();

		} else if (status == PurchaseRequestStatus.FAILED) {
			Log.e(TAG, "Failed purchase");
			Toast.makeText(AllInOneActivity.mAct,
					"Purchase Failed, please try again later.",
					Toast.LENGTH_LONG).show();
		}
	}
}
