/*
 * Fetches the movie list from a remote service and shows it in a three-column grid backed by
 * AdapterMovies. onCreate builds the dialogs and the reload button through initial(), then
 * subscribes to connectivity changes: each CONNECTED event shows the loading dialog and calls
 * getData, and any other state shows the no-internet dialog. getData either replaces the list and
 * adapter, or shows the reload button and an error dialog; the button hides that dialog and calls
 * getData again. The connectivity subscription and the latest fetch are disposed in onDestroy.
 */
package com.veltanor.live.movies

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltanor.live.R
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MoviesActivity : AppCompatActivity() {

    /**
     * Built when the activity object is constructed, before onCreate runs.
     */
    private val service: APIService = API.getPasteBin().create(APIService::class.java)
    private lateinit var dialogError: AlertDialog
    private var disposable: Disposable? = null
    /**
     * Each getData call overwrites this, so onDestroy disposes only the fetch started last.
     */
    private var APIDisposable: Disposable? = null
    private var movies: ArrayList<MoviesObject>? = null
    private var adapterMovies: AdapterMovies? = null
    private var listMovies: RecyclerView? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var dialogFetch: AlertDialog? = null
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // This must run before the subscription, because the callback uses the lateinit dialogs
        // that initial() assigns.
        initial()

        // The state is compared by its toString text, so every return to CONNECTED starts a new
        // fetch.
        disposable = API.hasInternetConnection(this).subscribe { connectivity ->

            if (connectivity.state().toString() == "CONNECTED")
            {
                dialogError.dismiss()

                dialog.show()

                this.getData()
            }
            else
            {
                Log.e("Message", "Sin Internet")
                dialog.dismiss()
                dialogError.show()
            }

        }

    }

    private fun initial() {

        title = resources.getString(R.string.movies)

        listMovies = findViewById(R.id.rv_list_movies)
        gridLayoutManager = GridLayoutManager(this, 3)

        dialogError = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_no_internet))
            .setCancelable(true).build()

        dialog = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_loading))
            .setCancelable(true).build()

        // Hidden at start; only the error callback in getData shows it.
        findViewById<Button>(R.id.reload_list_movies).visibility = View.GONE

        findViewById<Button>(R.id.reload_list_movies).setOnClickListener {

            // Unlike the connectivity path, a retry doesn't show the loading dialog; the old error
            // dialog is only hidden, and a new one replaces it in dialogFetch if the retry fails
            // too.
            dialogFetch?.hide()
            getData()
            findViewById<Button>(R.id.reload_list_movies).visibility = View.GONE

        }

    }

    private fun getData() {

        // The request runs on the io scheduler, and both callbacks run on the main thread, where
        // they touch views and dialogs.
        APIDisposable = service.getAllMovies("ubfYjRKu")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                movies = ArrayList()

                // Each response element's four fields are copied into a MoviesObject; an empty
                // response gives an empty grid and still dismisses the loading dialog.
                response.forEach {
                    movies?.add(MoviesObject(it.link, it.image, it.title, it.type)) }

                // A new adapter is built for each successful fetch and replaces the previous one.
                adapterMovies = AdapterMovies(movies!!, this)

                // The same three-column GridLayoutManager instance is set again on every success.
                listMovies?.layoutManager = gridLayoutManager
                listMovies?.adapter = adapterMovies

                dialog.dismiss()

            },{ error ->

                Log.e("Message", error.message ?: "$error")

                dialog.dismiss()

                findViewById<Button>(R.id.reload_list_movies).visibility = View.VISIBLE

                // A new dialog is built for each failure; its message shows the text null when the
                // error has no message.
                dialogFetch = SpotsDialog.Builder().setContext(this)
                    .setMessage("Error: ${error.message}").setCancelable(true).build()

                dialogFetch!!.show()
            } )

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow acts the same as the back button.
        if (item.itemId == android.R.id.home)
        {
            onBackPressed()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Subscriptions are made only in onCreate, so they are disposed only in onDestroy: a fetch
     * that was running when the user left has filled the grid when they come back.
     */
    override fun onStop() {

        // All three dialogs are closed every time the screen stops; dialogFetch stays null until a
        // fetch fails.
        dialog.dismiss()
        dialogError.dismiss()

        dialogFetch?.dismiss()

        super.onStop()

    }

    override fun onDestroy() {
        // disposable is null only if onCreate never reached the subscription.
        if (disposable != null)
        {
            if (disposable!!.isDisposed) { } else disposable!!.dispose()
        }

        APIDisposable?.dispose()

        super.onDestroy()
    }

}
