/*
 * Loads one channel list from the data API and shows its entries in a RecyclerView, or shows an
 * error dialog if the request fails. onCreate starts the request right after showing the loading
 * dialog. The success callback sets up the list and dismisses that dialog. The error callback
 * replaces it with a second dialog holding the message, and onStop disposes the request and
 * dismisses whichever dialogs exist.
 */
package com.veltanor.live.listchannels

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltanor.live.R
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The channels of the list named by the "channel" extra: its m3u8 channels, then its video ones.
 */
class ListChannels : AppCompatActivity() {

    private val service: APIService = API.getData().create(APIService::class.java)
    private var APIDisposable: Disposable? = null
    /**
     * Built only on an error, so it stays null otherwise and onStop checks for null.
     */
    private var dialogFetch: AlertDialog? = null
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_channels)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Missing extras become empty strings, so the title, the request and the adapter always
        // get a non-null value.
        val channel = intent.getStringExtra("channel") ?: ""
        val image = intent.getStringExtra("image") ?: ""
        title = channel

        dialog = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_loading))
            .setCancelable(true).build()
        dialog.show()

        // Unlike the event screens, this has no second source: any error goes straight to the
        // error callback.
        APIDisposable = service.getChannels(channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val listChannels = findViewById<RecyclerView>(R.id.rv_list_channels)
                listChannels.layoutManager = LinearLayoutManager(this)
                // All m3u8 entries come before all video entries, each group in the order the
                // response gives.
                listChannels.adapter = AdapterChannel(response.m3u8 + response.video, this, image, channel)
                dialog.dismiss()
            }, { error ->
                Log.e("Message", "${error.message}")
                dialog.dismiss()
                // A SpotsDialog is used only to show the error text, and the user can cancel it.
                dialogFetch = SpotsDialog.Builder().setContext(this)
                    .setMessage("Error: ${error.message}").setCancelable(true).build()
                dialogFetch!!.show()
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        APIDisposable?.dispose()
        dialog.dismiss()
        dialogFetch?.dismiss()
        super.onStop()
    }
}
