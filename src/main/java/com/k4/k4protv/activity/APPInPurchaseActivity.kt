package com.k4.k4protv.activity

import android.os.Bundle
import android.widget.TextView
import com.k4.k4protv.R

/**
 * Stand-in for the purchase screen and its billing service (not available here): it shows that
 * the app is not purchased. It answers unpaid and sets nothing; Common.getBillingP reads the
 * purchase flag, which only a test's own call may set.
 */
class APPInPurchaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_in_purchase)
        // The status text is fixed; nothing on this screen sets the purchase flag that playback
        // checks.
        findViewById<TextView>(R.id.tv_purchase_status).setText(R.string.app_not_purchased)
    }
}
