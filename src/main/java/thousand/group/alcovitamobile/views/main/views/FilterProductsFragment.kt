/*
 * Shows a bottom-sheet filter dialog where the user picks a product type, filter categories,
 * subcategory sets and a price range, with FilterProductViewModel holding the state and deciding
 * what appears. initView prepares the price fields, the flexbox layout for product types and two
 * of the adapters, and initLiveData turns each view model LiveData event into an adapter or view
 * update. initController and the adapter callbacks send user actions back to the view model. The
 * product type adapter is created only when setProductTypeAdapterL fires, so its list and
 * selection events must arrive after that. The price text watchers forward edits, and they are
 * detached while the view model writes its own values.
 */
package thousand.group.alcovitamobile.views.main.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.FilterCatTitleAdapter
import thousand.group.alcovitamobile.global_utils.adapters.ProductTypeAdapter
import thousand.group.alcovitamobile.global_utils.adapters.SubcategoriesSetAdapter
import thousand.group.alcovitamobile.global_utils.base.BaseBottomSheetDialogFragment
import thousand.group.alcovitamobile.global_utils.custom_views.HorizontalEditText
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.SearchFilterParams
import thousand.group.alcovitamobile.models.global.SubCategoriesSet
import thousand.group.alcovitamobile.models.global.SubCategory
import thousand.group.alcovitamobile.views.main.view_model.FilterProductViewModel

class FilterProductsFragment :
    BaseBottomSheetDialogFragment<FilterProductViewModel>(
        FilterProductViewModel::class
    ) {
    override var layoutResId: Int = R.layout.fragment_filter_products
    /**
     * The tag is the JSON string that MainFragmentHelper.getJsonFragmentTag builds from these four
     * values.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(MainFragmentHelper(fragmentTag, 0, true, R.color.strongPink))
    /**
     * The adapters are lateinit and built once behind isInitialized checks, so each later setup
     * call reattaches the same instance and keeps its data and selections.
     */
    private lateinit var filterCatsAdapter: FilterCatTitleAdapter
    private lateinit var productTypeAdapter: ProductTypeAdapter
    private lateinit var subCatsAdapter: SubcategoriesSetAdapter

    companion object {
        /**
         * A null argument leaves the bundle empty, so the fragment then opens with no preset
         * parameters under "BUNDLE_MODEL".
         */
        fun newInstance(searchFilterParams: SearchFilterParams? = null): FilterProductsFragment {
            val args = Bundle().apply {
                searchFilterParams?.let { putParcelable("BUNDLE_MODEL", it) }
            }
            return createFragment(args)
        }

        /**
         * The pair goes under a separate key, "BUNDLE_MODEL_SIMPLE", so the arguments carry one
         * form or the other and never both.
         */
        fun newInstance(pair: Pair<Int, Category>): FilterProductsFragment {
            val args = Bundle().apply {
                putSerializable("BUNDLE_MODEL_SIMPLE", pair)
            }
            return createFragment(args)
        }

        private fun createFragment(args: Bundle): FilterProductsFragment {
            return FilterProductsFragment().apply { arguments = args }
        }
    }

    /**
     * Each step looks views up through view!!, so this must run once the fragment's view exists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setPriceEditTextParams()
        setLayoutManagerToProductTypeList()
        setFilterCatsAdapter()
        setSubCatsSetAdapter()
    }

    /**
     * Each stream is cleared before it is observed, so calling this more than once keeps one
     * observer per stream on this owner. Every handler also ignores null values.
     */
    override fun initLiveData() {
        viewModel.setProductTypeAdapterL.removeObservers(this)
        viewModel.setProductTypeAdapterL.observe(this) { it?.let { setProductTypeAdapter() } }
        viewModel.setProductTypeListL.removeObservers(this)
        viewModel.setProductTypeListL.observe(this) { it?.let { setProductTypeList(it) } }
        viewModel.setFilterCatsList.removeObservers(this)
        viewModel.setFilterCatsList.observe(this) { it?.let { setFilterCatsList(it) } }
        viewModel.setFilterCatsDecorL.removeObservers(this)
        viewModel.setFilterCatsDecorL.observe(this) { it?.let { setFilterDecor() } }
        viewModel.ldClearFilterCatsList.removeObservers(this)
        viewModel.ldClearFilterCatsList.observe(this) { it?.let { filterCatsAdapter.clearData() } }
        viewModel.selectProductTypeL.removeObservers(this)
        viewModel.selectProductTypeL.observe(this) { it?.let { productTypeAdapter.selectItem(it) } }
        viewModel.closeDialogL.removeObservers(this)
        viewModel.closeDialogL.observe(this) { it?.let { dismiss() } }
        viewModel.ldSetPriceRangeToEditText.removeObservers(this)
        // The pair's first value fills the "from" field and its second fills the "to" field, for
        // example ("100", "500").
        viewModel.ldSetPriceRangeToEditText.observe(this) {
            it?.let {
                setFromText(it.first)
                setToText(it.second)
            }
        }
        viewModel.ldClearAllCategorySelections.removeObservers(this)
        viewModel.ldClearAllCategorySelections.observe(this) { it?.let { productTypeAdapter.clearAllSelections() } }
        viewModel.ldSetSubCategoriesList.removeObservers(this)
        viewModel.ldSetSubCategoriesList.observe(this) { it?.let { subCatsAdapter.setData(it) } }
        viewModel.ldSetSubCategoriesDecor.removeObservers(this)
        viewModel.ldSetSubCategoriesDecor.observe(this) { it?.let { setSubCatsDecor() } }
        viewModel.ldSelectInitialHomeCat.removeObservers(this)
        // Only this handler checks that the product type adapter exists, because the initial
        // category can arrive before setProductTypeAdapterL has created it. In that case the
        // selection is dropped.
        viewModel.ldSelectInitialHomeCat.observe(this) {
            it?.let {
                if (::productTypeAdapter.isInitialized) {
                    productTypeAdapter.selectItemWithClickable(it)
                }
            }
        }
    }

    /**
     * The close button dismisses locally, but search and restore go to the view model, which may
     * later close the dialog through closeDialogL.
     */
    override fun initController() {
        view!!.findViewById<ImageView>(R.id.close_btn)
            .setOnClickListener { dismiss() }
        view!!.findViewById<Button>(R.id.search_btn)
            .setOnClickListener { viewModel.onSearchBtnClicked() }
        view!!.findViewById<Button>(R.id.btn_restore)
            .setOnClickListener { viewModel.onRestoreBtnClicked() }
    }

    /**
     * The click callback passes the tapped position and its Category to the view model, which
     * answers with selection and list events.
     */
    private fun setProductTypeAdapter() {
        Log.i(fragmentTag, "setProductTypeAdapter")
        if (!::productTypeAdapter.isInitialized) {
            productTypeAdapter = ProductTypeAdapter { position, model ->
                viewModel.onProductTypesSelected(position, model)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.product_type_list).adapter = productTypeAdapter
    }

    private fun setProductTypeList(list: List<Category>) {
        Log.i(fragmentTag, "setProductTypeList")
        productTypeAdapter.setData(list)
    }

    private fun setLayoutManagerToProductTypeList() {
        // Row direction with wrapping, centred by JustifyContent.CENTER, lets product type chips
        // fill lines of varying length.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        view!!.findViewById<RecyclerView>(R.id.product_type_list).layoutManager = layoutManager
    }

    private fun setFilterCatsAdapter() {
        if (!::filterCatsAdapter.isInitialized) {
            filterCatsAdapter = FilterCatTitleAdapter { position, parentModel ->
                viewModel.onFilterCategorySelected(position, parentModel)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.title_filter_cats_list).adapter = filterCatsAdapter
    }

    private fun setFilterCatsList(list: List<FilterCategory>) {
        filterCatsAdapter.setData(list)
    }

    /**
     * Old decorations are cleared first so repeated events don't stack spacing. The decoration
     * reads filterCatsAdapter.itemCount at this moment, so it fits the list only if the data was
     * set before this event.
     */
    private fun setFilterDecor() {
        view!!.findViewById<RecyclerView>(R.id.title_filter_cats_list).clearItemDecorations()
        view!!.findViewById<RecyclerView>(R.id.title_filter_cats_list).addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                filterCatsAdapter.itemCount
            )
        )
    }

    /**
     * Draws the drawable into a square ARGB_8888 bitmap whose side is favourite_product_size in
     * pixels. It returns null when the resource gives no drawable.
     */
    private fun createBitmapFromDrawable(drawableRes: Int): Bitmap? {
        val drawable: Drawable = ContextCompat.getDrawable(requireContext(), drawableRes) ?: return null
        val width = resources.getDimensionPixelOffset(R.dimen.favourite_product_size)
        val height = resources.getDimensionPixelOffset(R.dimen.favourite_product_size)
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        drawable.setBounds(0, 0, width, height)

        val canvas: Canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Both price fields get a phone-style keypad, and a DigitsKeyListener limits typed characters
     * to 0–9.
     */
    private fun setPriceEditTextParams() {
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.inputType = InputType.TYPE_CLASS_PHONE
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.inputType = InputType.TYPE_CLASS_PHONE
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.keyListener = DigitsKeyListener.getInstance("0123456789")
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.keyListener = DigitsKeyListener.getInstance("0123456789")
    }

    /**
     * The watcher is removed before setText so this write does not go back to onFromTextChanged
     * and loop. The cursor goes to the end of the trimmed text, for example position 3 for "100".
     */
    private fun setFromText(text: String) {
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.removeTextChangedListener(fromTextWatcher)
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.setText(text)
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.setSelection(text.trim().length)
        view!!.findViewById<HorizontalEditText>(R.id.et_from).editText.addTextChangedListener(fromTextWatcher)
    }

    /**
     * This mirrors setFromText for the upper bound, detaching toTextWatcher around the write so
     * onToTextChanged is not called.
     */
    private fun setToText(text: String) {
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.removeTextChangedListener(toTextWatcher)
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.setText(text)
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.setSelection(text.trim().length)
        view!!.findViewById<HorizontalEditText>(R.id.et_to).editText.addTextChangedListener(toTextWatcher)
    }

    /**
     * The callback passes both positions, the set's index and the subcategory's index inside it,
     * along with both models.
     */
    private fun setSubCatsSetAdapter() {
        if (!::subCatsAdapter.isInitialized) {
            subCatsAdapter = SubcategoriesSetAdapter { setPosition, subCategoryPosition, subCategorySet, subCategory ->
                viewModel.onSubcatsSelected(setPosition, subCategoryPosition, subCategorySet, subCategory)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.product_type_categories_list).adapter = subCatsAdapter
    }

    private fun setSubCatsSetList(list: List<SubCategoriesSet>) {
        subCatsAdapter.setData(list)
    }

    /**
     * This follows setFilterDecor, with spacing sized from subCatsAdapter.itemCount, so the
     * subcategory list should be set before ldSetSubCategoriesDecor fires.
     */
    private fun setSubCatsDecor() {
        view!!.findViewById<RecyclerView>(R.id.product_type_categories_list).clearItemDecorations()
        view!!.findViewById<RecyclerView>(R.id.product_type_categories_list).addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                subCatsAdapter.itemCount
            )
        )
    }

    /**
     * The watchers are attached only inside setFromText and setToText, so typed prices reach the
     * view model only after it has pushed a price range once. Only afterTextChanged forwards
     * anything, and it sends the whole Editable.
     */
    private val fromTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            s?.let { viewModel.onFromTextChanged(it) }
        }
    }

    /**
     * This passes each edit of the "to" field to onToTextChanged. It is detached during
     * programmatic writes in the same way as fromTextWatcher.
     */
    private val toTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            s?.let { viewModel.onToTextChanged(it) }
        }
    }
}
