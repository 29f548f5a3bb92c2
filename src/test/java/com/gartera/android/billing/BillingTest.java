package com.gartera.android.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The billing library as a caller uses it, bound to the stand-in of Play's billing service. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final InAppBillingService store = new InAppBillingService(app);
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> unlocked = new ArrayList<String>();
	private KeyPair key;

	/** Installs the store's billing service, as the Play Store app provides it, and makes the app's signing key. */
	@Before
	public void installStore() throws Exception {
		// The intent, filter and component together make bindService for this action and package
		// resolve to the in-process store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new key pair for each test; Caller gives the public half to SignedBillingHandler.
		generator.initialize(1024);
		key = generator.generateKeyPair();
	}

	/** Lets the billing worker and then the main thread run what they were sent. */
	private static void settle() {
		// Order matters. The main looper first lets queued requests reach the billing worker; the
		// worker's looper runs them; the main looper then delivers the callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((Looper)ReflectionHelpers.getStaticField(BillingHandler.class, "looper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records in the store a purchase of the product, its data signed with the private key. */
	private void recordPurchase(String productId, String token, PrivateKey signer) throws Exception {
		// The token is both the purchase token and part of the orderId. The signature covers the
		// UTF-8 bytes of this exact string and is sent as Base64 without line breaks.
		String data = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"" + productId
				+ "\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"" + token + "\"}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer);
		signature.update(data.getBytes("UTF-8"));
		store.recordPurchase("inapp", data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}

	/** A caller that notes what the library tells it. */
	private class Caller extends SignedBillingHandler {
		final List<String> heard = new ArrayList<String>();

		Caller() {
			// Request code 1001 is the code the buy intent is expected to carry and that
			// handleActivityResult answers to.
			super(activity, 1001, key.getPublic().getEncoded());
		}

		@Override
		protected void onSupportChecked(boolean inApp, boolean subs) {
			heard.add("supported " + inApp + " " + subs);
		}

		@Override
		protected void onSkuDetails(String type, List<SkuDetails> details) {
			for (SkuDetails item : details)
				heard.add(item.type + " " + item.productId + " " + item.title);
		}

		@Override
		protected void onPurchases(List<PurchaseData> purchases) {
			heard.add(purchases.size() + " purchases");
		}

		@Override
		protected void onPurchasesError(Throwable error) {
			heard.add(error.getMessage());
		}

		@Override
		protected void onActivityError(Throwable error) {
			heard.add(error.getMessage());
		}

		@Override
		protected void onBuyItem(String purchaseToken) {
			heard.add("consumed " + purchaseToken);
		}
	}

	/** J1: billing support is reported; SKU details come back for the SKUs asked. */
	@Test
	public void supportAndSkuDetails() {
		Caller billing = new Caller();
		billing.bind();
		settle();
		billing.requestSkuDetails("inapp", new ArrayList<String>(Arrays.asList("premium", "no_ads")));
		settle();
		// The store gives each SKU's id as its title, as expected here.
		assertEquals(Arrays.asList("supported true true", "inapp premium premium", "inapp no_ads no_ads"), billing.heard);
		assertTrue(billing.isInAppSupported());
	}

	/** J2: nothing is bought: the purchase list is empty; the buy intent is handed to the activity and, left uncompleted, buys nothing. */
	@Test
	public void nothingBought() {
		Caller billing = new Caller();
		billing.bind();
		settle();
		billing.requestPurchases("inapp");
		settle();
		billing.buyItem("inapp", "premium");
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A cancelled result with the handler's own code is still claimed, returning true, and is
		// heard as "Billing response 1" before the second listing.
		assertTrue(billing.handleActivityResult(1001, Activity.RESULT_CANCELED, null));
		billing.requestPurchases("inapp");
		settle();
		assertEquals(Arrays.asList("supported true true", "0 purchases", "Billing response 1", "0 purchases"), billing.heard);
	}

	private void unlock(String productId) {
		unlocked.add(productId);
	}

	/** J3, the README's example: a purchase recorded with a valid signature is listed, and the caller releases the service. */
	@Test
	public void readmeExample() throws Exception {
		recordPurchase("premium", "token1", key.getPrivate());
		byte[] publicKey = key.getPublic().getEncoded();

		BillingHandler billing = new SignedBillingHandler(activity, 1001, publicKey) {
			@Override
			protected void onSupportChecked(boolean inApp, boolean subs) {
				if (inApp)
					requestPurchases("inapp");
			}

			@Override
			protected void onPurchases(List<PurchaseData> purchases) {
				for (PurchaseData purchase : purchases)
					unlock(purchase.productId);
				// Releases the service from inside the callback, after which isInAppSupported
				// reports false.
				unbind();
			}
		};
		billing.bind();

		settle();
		assertEquals(Arrays.asList("premium"), unlocked);
		assertFalse(billing.isInAppSupported());
	}

	/** J3: one with a wrong signature is refused by SignedBillingHandler. */
	@Test
	public void wrongSignatureRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// Signed with another key, so the listing fails with a signature error and reports no
		// purchases.
		recordPurchase("premium", "token1", generator.generateKeyPair().getPrivate());
		Caller billing = new Caller();
		billing.bind();
		settle();
		billing.requestPurchases("inapp");
		settle();
		assertEquals(Arrays.asList("supported true true", "Invalid data signature"), billing.heard);
	}

	/** A consumed purchase is no longer listed; a token not owned cannot be consumed. */
	@Test
	public void consumedPurchaseGoes() throws Exception {
		recordPurchase("coffee", "token2", key.getPrivate());
		Caller billing = new Caller() {
			@Override
			protected void onBuyItemFailed(String purchaseToken, Throwable error) {
				heard.add(purchaseToken + ": " + error.getMessage());
			}
		};
		billing.bind();
		settle();
		billing.consumePurchase("token2");
		settle();
		billing.requestPurchases("inapp");
		settle();
		billing.consumePurchase("token2");
		settle();
		// After the consume, the listing is empty and the same token cannot be consumed again;
		// that failure reaches onBuyItemFailed.
		assertEquals(Arrays.asList("supported true true", "consumed token2", "0 purchases", "token2: Billing response 8"), billing.heard);
	}
}
