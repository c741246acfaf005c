/*
 * Shows an HTML page in a WebView under a title bar, with a back icon that hands control to the
 * activity. initView posts the WebView setup, which ends by asking the view model to loadData; the
 * view model's live data then supply the content to load and the title, either as a string
 * resource id or as plain text. Loading progress and page starts are reported back to the view
 * model. The WebView is resumed, paused and destroyed along with the fragment's lifecycle.
 */
package thousand.group.alcovitamobile.views.main.views

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.fragment_info_detail.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.models.locale.InfoParams
import thousand.group.alcovitamobile.views.main.view_model.InfoDetailViewModel

class InfoDetailFragment: BaseFragment<InfoDetailViewModel>(InfoDetailViewModel::class) {

    companion object{
        /**
         * Both factories store the HTML under the same BUNDLE_STRING key and differ only in what
         * goes with it: a parcelable model under BUNDLE_MODEL here, or a plain title under
         * TERMS_TEXT below. So any given bundle has just one of those two keys.
         */
        fun newInstance(model: InfoParams, htmlCode: String): InfoDetailFragment{
            val bundle = Bundle()
            bundle.putParcelable("BUNDLE_MODEL", model)
            bundle.putString("BUNDLE_STRING", htmlCode)
            return createFragment(bundle)
        }

        fun newInstance(titleText: String, htmlCode: String): InfoDetailFragment{
            val bundle = Bundle()
            bundle.putString("TERMS_TEXT", titleText)
            bundle.putString("BUNDLE_STRING", htmlCode)
            return createFragment(bundle)
        }

        private fun createFragment(bundle: Bundle): InfoDetailFragment{
            val fragment = InfoDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override var layoutResId: Int = R.layout.fragment_info_detail

    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(fragmentTag, 3, true, R.color.strongPink)
        )

    override fun initView(savedInstanceState: Bundle?) {
        setWebViewParams()
    }

    override fun initLiveData() {
        viewModel.run {
            // Observers are removed before observing again, so a repeated initLiveData call does
            // not stack a second observer that would load the page or set the title twice.
            ldLoadData.removeObservers(this@InfoDetailFragment)
            ldLoadData.observe(this@InfoDetailFragment, {
                it?.let { pair ->
                    view!!.web_view.post {
                        // pair.first is passed as the content and pair.second as its MIME type,
                        // with the encoding argument left null.
                        view!!.web_view.loadData(pair.first, pair.second, null)
                    }
                }
            })

            ldSetTitle.removeObservers(this@InfoDetailFragment)
            ldSetTitle.observe(this@InfoDetailFragment, {
                it?.let { id ->
                    view!!.title_text.run {
                        // An Int here goes through setText(resId), so the view model must send a
                        // string resource id on this channel; literal text comes through
                        // ldSetTitleText instead.
                        setText(id)
                    }
                }
            })

            ldSetTitleText.removeObservers(this@InfoDetailFragment)
            ldSetTitleText.observe(this@InfoDetailFragment, {
                it?.let { text ->
                    view!!.title_text.text = text
                }
            })
        }
    }

    override fun initController() {
        view!!.back_icon.setOnClickListener {
            // The back icon goes through the activity's own back handling rather than popping this
            // fragment directly.
            requireActivity().onBackPressed()
        }
    }

    override fun onDestroyView() {
        // Destroyed with the fragment's view, which is already gone by the time onDestroy runs
        view?.web_view?.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // WebView pause and resume follow the fragment's, so page work is suspended while the
        // fragment is not in the foreground.
        view!!.web_view?.onResume()
    }

    override fun onPause() {
        view!!.web_view?.onPause()
        super.onPause()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebViewParams(){
        // The setup is posted to the WebView's queue, and view!! inside it assumes the fragment
        // still has its view when the posted block runs.
        view!!.web_view.post {
            view!!.web_view.settings.javaScriptEnabled = true
            view!!.web_view.settings.javaScriptCanOpenWindowsAutomatically = true

            // This static switch applies to every WebView in the process, not only this one, so it
            // is on only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled(0 != requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

            // Loading progress and page start are forwarded to the view model
            view!!.web_view.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Each progress value the WebChromeClient reports (0 to 100) is forwarded
                    // unchanged.
                    viewModel.setWebChromeClientListener(newProgress)
                }
            }

            view!!.web_view.webViewClient = object : WebViewClient(){
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // This fires for every page start, including pages reached by following links
                    // inside the content, not only the first load.
                    viewModel.showProgressBar(false)
                }
            }

            // loadData is requested only after the settings and both clients are in place, so the
            // first load runs with JavaScript enabled and its progress reaches the view model.
            viewModel.loadData()
        }
    }
}
