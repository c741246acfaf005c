/*
 * Renders a shopping basket screen whose state comes from QrBasketViewModel through LiveData,
 * while user actions are forwarded back to the view model. initLiveData subscribes observers that
 * build the adapter, fill and decorate the list, show totals, button state, empty state and user
 * details, and open the search or profile screens. initController wires the back icon, a debounced
 * search field and the order button. The adapter is created only when lvSetAdapter emits, so list,
 * decoration, delete and update emissions must come after it. The search timer is shared by the
 * text watcher and onDestroyView.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import java.util.Timer
import java.util.TimerTask

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.BasketAdapter
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.view_model.QrBasketViewModel

class QrBasketFragment : BaseFragment<QrBasketViewModel>(QrBasketViewModel::class) {

    override var layoutResId = R.layout.fragment_qr_basket
    /**
     * Other fragments are opened with their own fragmentMainTag as the back stack tag, as
     * openSearchFragment and openProfileFragment do, so this value presumably plays the same role
     * for this screen; it is built from a MainFragmentHelper that asks for the bottom bar and a
     * pink status bar.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(
            fragmentTag,
            3,
            isShowBottomNavBar = true,
            statusBarColor = R.color.strongPink
        )
    )

    /**
     * This is a var because a cancelled java.util.Timer cannot schedule again, so every keystroke
     * swaps in a fresh one.
     */
    private var timer: Timer = Timer()
    private val delayTime = 1000L

    companion object {
        /**
         * The user is stored in the arguments under BUNDLE_MODEL, which Android keeps across
         * fragment recreation.
         */
        fun newInstance(user: User):  QrBasketFragment {
            val fragment_qr =  QrBasketFragment()
            val args = Bundle()
            args.putParcelable("BUNDLE_MODEL", user)
            fragment_qr.arguments = args
            return fragment_qr
        }
    }
    /**
     * Created only in setAdapter, so setList, setDecor, ldDeleteItem or ldUpdateItem running first
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BasketAdapter

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.title_text).setText(R.string.label_list_of_purchases)
    }

    /**
     * Each LiveData drops this fragment's earlier observers before observing again, so calling
     * this repeatedly never stacks duplicate handlers; null values are ignored throughout.
     */
    override fun initLiveData() = viewModel.run {
        ldSearch.removeObservers(this@QrBasketFragment)
        ldSearch.observe(this@QrBasketFragment, Observer {
            it?.let {
                openSearchFragment(it)
            }
        })

        lvSetAdapter.removeObservers(this@QrBasketFragment)
        lvSetAdapter.observe(this@QrBasketFragment, Observer {
            it?.let {
                setAdapter()
            }
        })
        lvSetList.removeObservers(this@QrBasketFragment)
        lvSetList.observe(this@QrBasketFragment, Observer {
            it?.let {
                setList(it)
            }
        })

        lvSetDecor.removeObservers(this@QrBasketFragment)
        lvSetDecor.observe(this@QrBasketFragment, Observer {
            it?.let {
                setDecor()
            }
        })
        lvOnFormOrderBtnClicked.removeObservers(this@QrBasketFragment)
        lvOnFormOrderBtnClicked.observe(this@QrBasketFragment, Observer {
           it?.let {
                openProfileFragment()
            }
        })

        ldDeleteItem.removeObservers(this@QrBasketFragment)
        ldDeleteItem.observe(this@QrBasketFragment, Observer {
            it?.let {
                adapter.deleteItem(it)
            }
        })
        ldUpdateItem.removeObservers(this@QrBasketFragment)
        ldUpdateItem.observe(this@QrBasketFragment, Observer {
            // The pair's first and second values are passed unchanged to the adapter's updateItem.
            it?.let { updateItem ->
               adapter.updateItem(updateItem.first, updateItem.second)
            }
        })
        ldSetTotalCount.removeObservers(this@QrBasketFragment)
        ldSetTotalCount.observe(this@QrBasketFragment, Observer {
            it?.let {
                setTotalParams(it)
            }
        })
        ldSetFormBtnEnabled.removeObservers(this@QrBasketFragment)
        ldSetFormBtnEnabled.observe(this@QrBasketFragment, Observer {
            it?.let {
                setFormBtnParams(it)
            }
        })
        ldEmptyList.removeObservers(this@QrBasketFragment)
        ldEmptyList.observe(this@QrBasketFragment, Observer {
            it?.let {
               isEmpty(it)
            }
        })
        ldSetUserParams.removeObservers(this@QrBasketFragment)
        ldSetUserParams.observe(this@QrBasketFragment, Observer {
            it?.let {
                setUserParams(it)
            }
        })
    }

    override fun initController() {
        view!!.findViewById<ImageView>(R.id.back_icon).setOnClickListener {
         requireActivity().onBackPressed()
        }
        view!!.findViewById<EditText>(R.id.search_filter_edit_text).addTextChangedListener(
            object : TextWatcher {
                // Typing "abc" quickly schedules three tasks, and the first two are cancelled, so
                // only "abc" is searched 1000 ms after the last key. The task runs on the timer's
                // own thread, not the main thread.
                override fun afterTextChanged(s: Editable?) {
                    // Restart the delay so the search only fires after typing pauses
                    timer.cancel()
                    timer.purge()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            s?.let {
                                viewModel.onSearchActionBtnClicked(s.trim().toString())
                            }
                        }
                    }, delayTime)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        // The view model decides what happens; navigation only follows when
        // lvOnFormOrderBtnClicked emits.
        view!!.findViewById<Button>(R.id.form_order_btn).setOnClickListener {
            viewModel.onFormOrderBtnClicked()
        }
    }

    override fun onDestroyView() {
        // A search still pending when the view goes is dropped with it.
        timer.cancel()
        super.onDestroyView()
    }

    /**
     * Replacing the container with a back stack entry lets the back button return to this basket.
     */
    private fun openSearchFragment(search : String){
        val searchFragment = QrSearchFragment.newInstance(search)
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            searchFragment,
            searchFragment.fragmentMainTag
        )
    }
    /**
     * The adapter is built once and reused on later emissions, but it is reattached to the
     * RecyclerView every time. Delete, plus, minus and total-count callbacks forward the position
     * and item to the view model, while a plain item click does nothing.
     */
    private fun setAdapter() {
        if (!this::adapter.isInitialized)
            adapter = BasketAdapter(onItemClickListener = { _, _ -> },itemDeleteClicked = { pos, it ->
                viewModel.onDeleteItemClicked(pos, it) },
                onPlusBtnClicked = { pos, it -> viewModel.onPlusBtnClicked(pos, it) },
                onMinusBtnClicked = { pos, it ->  viewModel.onMinusBtnClicked(pos, it)},
                itemUpdateTotalCount ={ it ->  viewModel.setTotalCount(it) })
        view!!.findViewById<RecyclerView>(R.id.basketsList).adapter = adapter
    }
    private fun setList(list: List<Product>) {
        adapter.setData(list)
     }
    /**
     * Old decorations are cleared first so repeated emissions do not add spacing twice; the
     * decoration receives the adapter's item count at this moment, so it reflects whatever list
     * was set before.
     */
    private fun setDecor() {
        view!!.findViewById<RecyclerView>(R.id.basketsList).clearItemDecorations()
        view!!.findViewById<RecyclerView>(R.id.basketsList).addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                adapter.itemCount
            )
        )
    }

    /**
     * Each value comes from the bundle by key; a missing key yields null and leaves the TextView
     * empty.
     */
    private fun setTotalParams(it: Bundle) {
        view!!.findViewById<TextView>(R.id.product_count_title).text = it.getString("BASKET_TOTAL_COUNT")
        view!!.findViewById<TextView>(R.id.product_count_value).text = it.getString("BASKET_TOTAL_PRICE")
        view!!.findViewById<TextView>(R.id.sum_value).text = it.getString("BASKET_DELIVERY_TOTAL_PRICE")
    }
    /**
     * Exactly one of the empty-state label and the list is visible at a time.
     */
    private fun isEmpty(isEmpty: Boolean) {
        view!!.findViewById<TextView>(R.id.tv_nothing).visible(isEmpty)
        view!!.findViewById<RecyclerView>(R.id.basketsList).visible(!isEmpty)
    }
    /**
     * Bundle defaults apply if a key is absent: alpha 0f and enabled false.
     */
    private fun setFormBtnParams(it: Bundle){
        view!!.findViewById<Button>(R.id.form_order_btn).alpha = it.getFloat("FORM_BTN_ALPHA")
        view!!.findViewById<Button>(R.id.form_order_btn).isEnabled = it.getBoolean("FORM_BTN_ENABLE")
    }

    /**
     * Opened only after the view model emits on lvOnFormOrderBtnClicked, and added to the back
     * stack like the search screen.
     */
    private fun openProfileFragment(){
        val profileFragment = ProfileFragment.newInstance()
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            profileFragment,
            profileFragment.fragmentMainTag
        )
    }
    /**
     * MEMBER_TYPE_TEXT and MEMBER_TYPE_BACK hold resource ids for the member badge's text and
     * background, not literal values.
     */
    private fun setUserParams(it: Bundle) {
        view!!.findViewById<TextView>(R.id.tv_profile_name).text = it.getString("NAME")
        view!!.findViewById<TextView>(R.id.tv_phone).text = it.getString("PHONE")
        view!!.findViewById<TextView>(R.id.tv_status_member).setText(it.getInt("MEMBER_TYPE_TEXT"))
        view!!.findViewById<TextView>(R.id.tv_status_member).setBackgroundResource(it.getInt("MEMBER_TYPE_BACK"))
    }
}
