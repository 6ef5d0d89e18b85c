/*
 * Holds file-private state for a channel grid: a recycler view with its layout manager and
 * adapter, RxJava subscriptions, alert dialogs, cached channels and banner and interstitial ad
 * handles.
 */
package com.veltanor.live.allChannels

import android.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import io.reactivex.disposables.Disposable

private var listChannel: RecyclerView? = null

/**
 * Two separate handles, so each subscription can be disposed independently.
 */
private var APIDisposable: Disposable? = null
private var disposable: Disposable? = null

/**
 * Reading either lateinit dialog before assignment throws UninitializedPropertyAccessException,
 * unlike the nullable dialogFetch.
 */
private lateinit var dialog: AlertDialog
private lateinit var dialogError: AlertDialog
private var dialogFetch: AlertDialog? = null

private var channels: ArrayList<Channel>? = null

/**
 * Created once, when this file's top-level state initializes, from the object API.getPasteBin()
 * returns.
 */
private val service: APIService = API.getPasteBin().create(APIService::class.java)

private var adapterAllChannels: AdapterAllChannel? = null
private var gridLayoutManager: GridLayoutManager? = null

private var adView: AdView? = null
private var interstitialAd: InterstitialAd? = null
private var isLoaded: Boolean = false

private var moPubInterstitial: MoPubInterstitial?= null
private var moPubBanner: MoPubView?= null
private var descriptionChannels: String? = null
