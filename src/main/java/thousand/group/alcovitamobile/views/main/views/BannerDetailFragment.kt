/*
 * Shows HTML content in a WebView inside a fragment with a back button. newInstance puts the HTML
 * into the fragment arguments. initView posts the WebView setup: it attaches clients that forward
 * load progress and page start to the view model, then asks the view model to load data. Each
 * value emitted by ldLoadData is rendered in the WebView. Resume, pause and view destruction are
 * passed on to the WebView.
 */
package thousand.group.alcovitamobile.views.main.views

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.fragment_banner_detail.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.main.view_model.BannerDetailViewModel

class BannerDetailFragment : BaseFragment<BannerDetailViewModel>(BannerDetailViewModel::class) {

    override var layoutResId: Int = R.layout.fragment_banner_detail

    /**
     * The tag is built by MainFragmentHelper.getJsonFragmentTag from a config that shows the
     * bottom navigation bar and uses the strongPink status bar color.
     */
    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(
                fragmentTag = fragmentTag,
                isShowBottomNavBar = true,
                statusBarColor = R.color.strongPink
            )
        )

    override fun initView(savedInstanceState: Bundle?) {
        setWebViewParams()
    }

    override fun initLiveData() {
        // Clearing earlier observers first keeps one observer on this owner, so repeat calls do
        // not load the page twice.
        viewModel.ldLoadData.removeObservers(this)
        viewModel.ldLoadData.observe(this, Observer {
            if (it != null) {
                // WebView.loadData takes the pair's first value as the content and its second as
                // the MIME type, with a null encoding.
                web_view.post { web_view.loadData(it.first, it.second, null) }
            }
        })
    }

    override fun initController() {
        back_icon.setOnClickListener { requireActivity().onBackPressed() }
    }


    override fun onDestroyView() {
        web_view?.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        web_view?.onResume()
    }

    override fun onPause() {
        web_view?.onPause()
        super.onPause()
    }

    private fun setWebViewParams() {
        // The clients are attached before viewModel.loadData, so the first load's progress and
        // page-start callbacks reach the view model.
        web_view.post {
            web_view.settings.javaScriptEnabled = true
            web_view.settings.javaScriptCanOpenWindowsAutomatically = true
            WebView.setWebContentsDebuggingEnabled(true)
            web_view.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    viewModel.setWebChromeClientListener(newProgress)
                }
            }

            web_view.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    viewModel.showProgressBar(false)
                }
            }
            viewModel.loadData()
        }
    }

    companion object {
        fun newInstance(htmlCode: String): BannerDetailFragment {
            val fragment = BannerDetailFragment()
            val args = Bundle().apply {
                // Whatever reads this HTML must use the same "BUNDLE_STRING" key.
                putString("BUNDLE_STRING", htmlCode)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
