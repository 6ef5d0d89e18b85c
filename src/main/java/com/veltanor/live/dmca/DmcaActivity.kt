/*
 * Shows a DMCA page from its layout with an Up arrow in the action bar, and pressing that arrow
 * acts as Back.
 */
package com.veltanor.live.dmca

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.veltanor.live.R

class DmcaActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_dmca)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    title = "DMCA"
  }
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Only the home item is consumed here; others go to the superclass, whose result is returned.
    return if (item.itemId == android.R.id.home) {
      onBackPressed()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

}
