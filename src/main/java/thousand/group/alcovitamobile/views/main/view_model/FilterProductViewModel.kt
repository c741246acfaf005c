/*
 * Drives a product filter dialog. It loads product types, nested sub-category levels and the
 * filter categories for the chosen id, keeps the user's picks and price range, and returns them as
 * one SearchFilterParams. Saved params stored by parseBundle are restored in the success handler
 * of the categories request that onStart begins. Picking a type or sub-category loads its
 * sub-categories and filter categories, and each load updates the shared lists before posting
 * them. Search checks the picks, broadcasts them and closes the dialog, while restore returns to
 * the initially chosen type.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.SearchFilterParams
import thousand.group.alcovitamobile.models.global.SubCategoriesSet
import thousand.group.alcovitamobile.models.global.SubCategory
import thousand.group.alcovitamobile.views.main.repository.filter_products.FilterProductsRepository

/**
 * Keeps the dialog's state in private fields, which view callbacks and Rx success handlers change.
 * Changes reach the view through the LiveData fields below, always set with postValue.
 */
class FilterProductViewModel(
    override val context: Context,
    val repository: FilterProductsRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    /**
     * These four signals ask the view to set up adapters and item decorations; the posted value
     * carries nothing beyond the signal itself.
     */
    val setProductTypeAdapterL = MutableLiveData<Boolean>()
    val setFilterCatsDecorL = MutableLiveData<Boolean>()
    val ldSetSubCategoriesAdapter = MutableLiveData<Unit>()
    val ldSetSubCategoriesDecor = MutableLiveData<Unit>()
    /**
     * Lists and commands for the view, such as the position to select, cleared selections, the
     * price texts or closing the dialog.
     */
    val setProductTypeListL = SingleLiveEvent<List<Category>>()
    val setFilterCatsList = SingleLiveEvent<List<FilterCategory>>()
    val ldClearFilterCatsList = SingleLiveEvent<Boolean>()
    val selectProductTypeL = SingleLiveEvent<Int>()
    val closeDialogL = SingleLiveEvent<Boolean>()
    val ldSetPriceRangeToEditText = SingleLiveEvent<Pair<String, String>>()
    val ldClearAllCategorySelections = SingleLiveEvent<Boolean>()
    val ldSetSubCategoriesList = SingleLiveEvent<List<SubCategoriesSet>>()
    val ldSelectInitialHomeCat = SingleLiveEvent<Int?>()



    /**
     * Id sent with a search: the chosen product type, replaced by the deepest chosen sub-category.
     * 0 means nothing is chosen, and onSearchBtnClicked then refuses to search.
     */
    private var selectProductId = 0
    /**
     * Position of the chosen product type, -1 until one is picked.
     */
    private var selectProductPosition = -1
    /**
     * Product type id and position picked at the top level or restored from saved params;
     * onRestoreBtnClicked returns to these.
     */
    private var initiialSelectProductId = 0
    private var initiialProductPosition = -1
    private var priceListenerEnabled = false

    /**
     * Filter categories shown in the dialog, replaced by each parse result and updated by index in
     * onFilterCategorySelected.
     */
    private val filterCatsList = mutableListOf<FilterCategory>()
    /**
     * Sub-category levels, top level first; level i + 1 holds the children of the item chosen in
     * level i.
     */
    private val subCatsSetList = mutableListOf<SubCategoriesSet>()

    /**
     * Saved params from the bundle. Their filter selections are copied once, after which
     * parseFilterCategoryList sets this to null; a search rebuilds it.
     */
    private var searchFilterParams: SearchFilterParams? = null
    /**
     * Pair read from the bundle; only its first value is used, and parseInitialCategoryParams
     * posts it once.
     */
    private var initialSelectedCategoryParams: Pair<Int, Category>? = null
    /**
     * Prices entered by the user; 0 means the field is empty.
     */
    private var priceMinValue = 0
    private var priceMaxValue = 0

    /**
     * Level index and item index of the chosen sub-category, null while none is chosen;
     * onSubcatsSelected sets both together.
     */
    private var selectedSubCategoryPos: Int? = null
    private var selectedSubCategoryChildPos: Int? = null

    /**
     * Format for level names, filled with the level's 1-based number.
     */
    private val subCategoryText: String =
        resourceManager.getString(R.string.format_subcategory_index)

    /**
     * setInitialPriceRange clears prices only when no saved min and max pair exists; saved prices
     * are applied later, in the success handler of the types request.
     */
    override fun onStart() {
        ldSetSubCategoriesAdapter.postValue(Unit)
        setInitialPriceRange()
        setProductTypeParams()
    }

    override fun onResumed() {}

    override fun onFinish() {}

    override fun internetError() {}

    override fun internetSuccess() {}

    /**
     * Runs from the success handler of the types request. Sub-category levels, chosen ids,
     * positions and filter categories are restored only when the saved params have both an initial
     * type id and an initial position. Fields that are null in the saved params leave the current
     * values as they are.
     */
    fun setInitialFilterParams() {
        Log.i(vmTag, "setInitialFilterParams -> initialSearchFilterParams:  $searchFilterParams")
        if (searchFilterParams != null) {
            Log.i(vmTag, "setInitialFilterParams -> initialSearchFilterParams:  $searchFilterParams")


            if (searchFilterParams!!.initialCatsId != null && searchFilterParams!!.initialCatsPosition != null) {

                Log.i(vmTag, "setInitialFilterParams -> catID:  ${searchFilterParams!!.initialCatsId}")
                val list = searchFilterParams!!.subCatsSetList
                if (list != null) {
                    subCatsSetList.clear()
                    subCatsSetList.addAll(list)
                    ldSetSubCategoriesList.postValue(subCatsSetList)
                    ldSetSubCategoriesDecor.postValue(Unit)
                }
                if (searchFilterParams!!.initialCatsId != null) {
                    initiialSelectProductId = searchFilterParams!!.initialCatsId!!
                }
                if (searchFilterParams!!.initialCatsPosition != null) {
                    initiialProductPosition = searchFilterParams!!.initialCatsPosition!!
                    selectProductTypeL.postValue(initiialProductPosition)
                }
                if (searchFilterParams!!.initialSubCatsId != null) {
                    selectProductId = searchFilterParams!!.initialSubCatsId!!
                }
                if (searchFilterParams!!.initialSubCatsPosition != null) {
                    selectedSubCategoryPos = searchFilterParams!!.initialSubCatsPosition!!
                }
                if (searchFilterParams!!.initialSubCatsChildPosition != null) {
                    selectedSubCategoryChildPos =
                        searchFilterParams!!.initialSubCatsChildPosition!!
                }
                // Saved filter categories are shown as they were saved, with no network reload.
                if (searchFilterParams!!.filterCategoryList != null) {
                    filterCatsList.clear()
                    filterCatsList.addAll(searchFilterParams!!.filterCategoryList!!)
                    setFilterCatsList.postValue(searchFilterParams!!.filterCategoryList!!)
                    setFilterCatsDecorL.postValue(true)
                }
            }
            // Prices are restored separately from the category check; for example, a saved min of
            // 500 and max of 3000 post ("500", "3000") to the text fields.
            if (searchFilterParams!!.minPrice != null && searchFilterParams!!.maxPrice != null) {
                priceMinValue = searchFilterParams!!.minPrice!!
                priceMaxValue = searchFilterParams!!.maxPrice!!
                priceRangeChanged(searchFilterParams!!.minPrice!!, searchFilterParams!!.maxPrice!!)


            }
        }
    }

    /**
     * BUNDLE_MODEL carries saved SearchFilterParams. For BUNDLE_MODEL_SIMPLE, the cast checks only
     * that the value is a Pair; its element types are not checked at this point.
     */
    override fun parseBundle(args: Bundle?) {
        if (args != null) {
            val filterParams = args.getParcelable<SearchFilterParams>("BUNDLE_MODEL")
            if (filterParams != null) {
                Log.i(vmTag, "parseBundle: $filterParams")
                searchFilterParams = filterParams
            }
            val simpleArgs = args.getSerializable("BUNDLE_MODEL_SIMPLE")
            if (simpleArgs != null) {
                Log.i(vmTag, "parseBundle: $simpleArgs")
                initialSelectedCategoryParams = simpleArgs as Pair<Int, Category>
            }
        }
    }


    /**
     * A type picked in the view becomes both the current and the initial choice, so restore later
     * returns to it. Its sub-category levels and filter categories are then reloaded for that id.
     */
    fun onProductTypesSelected(position: Int, model: Category) {
        selectProductId = model.id.toInt()
        selectProductPosition = position
        initiialSelectProductId = selectProductId
        initiialProductPosition = position
        loadInitialSubCategories()
        loadCatsList(position, selectProductId)
    }

    /**
     * The home-screen pick and the saved params are applied only after the types list is posted,
     * since both post positions within that list.
     */
    fun setProductTypeParams() {
        setProductTypeAdapterL.postValue(true)
        val disposable = repository.getCategories()
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                setProductTypeListL.postValue(it)
                parseInitialCategoryParams()
                setInitialFilterParams()
            }, {
                // On failure the saved params stay unapplied, and only the error is shown.
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
            })
        connect(disposable)
    }

    /**
     * 0 becomes an empty field; for example, (0, 5000) posts ("", "5000").
     */
    fun priceRangeChanged(minValue: Int, maxValue: Int) {
        ldSetPriceRangeToEditText.postValue(
            Pair(if (minValue == 0) "" else minValue.toString(), if (maxValue == 0) "" else maxValue.toString())
        )

    }

    /**
     * Resets both prices to 0 unless the saved params carry both a min and a max. Because && binds
     * tighter than ||, the test reads: no params, or min missing, or max missing.
     */
    fun setInitialPriceRange() {
        if (searchFilterParams == null || (searchFilterParams != null && searchFilterParams!!.minPrice == null || searchFilterParams != null && searchFilterParams!!.maxPrice == null)) {
            priceMinValue = 0
            priceMaxValue = 0
            priceRangeChanged(0, 0)
        }
    }

    /**
     * Marks the category selected when any of its params is selected; here the flag is only ever
     * set to true. The model replaces the entry at position, which must be a valid index in
     * filterCatsList.
     */
    fun onFilterCategorySelected(position: Int, model: FilterCategory) {
        for (params in model.params!!) {
            if (params.isSelected) {
                model.isSelected = true
            }
        }
        filterCatsList[position] = model
    }

    /**
     * Checks before sending: a type must be chosen, and the prices must be both empty or have min
     * strictly below max. For example, 0 and 5000 pass, 5000 and 5000 fail, and 1000 with an empty
     * max fails because 1000 < 0 is false.
     */
    fun onSearchBtnClicked() {
        showProgressBar(true)
        if (selectProductId == 0) {
            showMessageError(R.string.error_select_alhocol_type)
            showProgressBar(false)
            return
        }
        if ((priceMinValue == 0 && priceMaxValue == 0) || priceMinValue < priceMaxValue) {
            // Argument order follows the SearchFilterParams constructor: the first slot is null,
            // and selectProductId is passed twice.
            searchFilterParams = SearchFilterParams(
                null,
                selectProductId,
                initiialSelectProductId,
                initiialProductPosition,
                selectProductId,
                selectedSubCategoryPos,
                selectedSubCategoryChildPos,
                selectProductPosition,
                priceMinValue,
                priceMaxValue,
                filterCatsList,
                subCatsSetList
            )
            // The built params are broadcast under PARSE_FILTER_PARAMS before the dialog is asked
            // to close.
            sendMessageReceiver(
                "PARSE_FILTER_PARAMS",
                "PARSE_FILTER_PARAMS",
                searchFilterParams!!
            )
            showProgressBar(false)
            closeDialogL.postValue(true)
        } else {
            showMessageError(R.string.error_price_values_not_correct)
            showProgressBar(false)
        }
    }

    /**
     * Runs only with an active connection, since it reloads sub-categories. It goes back to the
     * initial type and clears sub-category levels and filter selections. setInitialPriceRange
     * always resets prices to 0 here, because searchFilterParams was just set to null.
     */
    fun onRestoreBtnClicked() {
        if (isInternetActive() == true) {
            searchFilterParams = null
            if (initiialSelectProductId != 0) {
                selectProductPosition = initiialProductPosition
                selectProductId = initiialSelectProductId
            }
            filterCatsList.clear()
            subCatsSetList.clear()
            ldClearFilterCatsList.postValue(true)
            ldClearAllCategorySelections.postValue(true)
            selectProductTypeL.postValue(initiialProductPosition)
            ldSetSubCategoriesList.postValue(subCatsSetList)
            ldSetSubCategoriesDecor.postValue(Unit)
            loadInitialSubCategories()
            setInitialPriceRange()
        } else showMessageError(R.string.error_internet_connection)
    }

    fun onFromTextChanged(price: Editable) {
        Log.i("PRICE_TEST", "onFromTextChanged -> price: $price")
        // Blank input or input with a leading zero clears the field and counts as 0, e.g. "050"
        // becomes empty. A number too long for an Int counts as the largest Int.
        if (!price.startsWith("0") && price.isNotBlank()) {
            priceMinValue = price.trim().toString().toIntOrNull() ?: Int.MAX_VALUE
        } else {
            price.clear()
            priceMinValue = 0
        }
        Log.i("PRICE_TEST", "onFromTextChanged -> priceMinValue: $priceMinValue")
    }

    /**
     * Same rules as onFromTextChanged, except that leading spaces are trimmed before the zero
     * check. So " 05" is cleared here, while onFromTextChanged would read it as 5.
     */
    fun onToTextChanged(price: Editable) {
        Log.i("PRICE_TEST", "onToTextChanged -> price: $price")
        if (!price.trim().startsWith("0") && price.isNotBlank()) {
            priceMaxValue = price.trim().toString().toIntOrNull() ?: Int.MAX_VALUE
        } else {
            price.clear()
            priceMaxValue = 0
        }
        Log.i("PRICE_TEST", "onToTextChanged -> priceMaxValue: $priceMaxValue")
    }

    /**
     * The selection is applied only after the clicked item's children load, so a failed request
     * leaves the levels unchanged. On success the item's id becomes the search id, deeper levels
     * are dropped, a new level is added when the item has children, and filter categories are
     * reloaded for the new id.
     */
    fun onSubcatsSelected(
        position: Int,
        childPosition: Int,
        model: SubCategoriesSet,
        childModel: SubCategory
    ) {
        Log.i(vmTag, "onSubcatsSelected -> position: $position")
        Log.i(vmTag, "onSubcatsSelected -> childPosition: $childPosition")
        Log.i(vmTag, "onSubcatsSelected -> model: $model")
        Log.i(vmTag, "onSubcatsSelected -> childModel: $childModel")

        val onSuccess = { catList: List<SubCategory> ->
            Log.i(vmTag, "onSubcatsSelected -> before -> selectProductId: $selectProductId")
            selectProductId = childModel.id
            Log.i(vmTag, "onSubcatsSelected -> after -> selectProductId: $selectProductId")

            Log.i(vmTag, "onSubcatsSelected -> before -> selectedSubCategoryPos: $selectedSubCategoryPos")
            Log.i(vmTag, "onSubcatsSelected -> before -> selectedSubCategoryChildPos: $selectedSubCategoryChildPos")

            selectedSubCategoryPos = position
            selectedSubCategoryChildPos = childPosition

            Log.i(vmTag, "onSubcatsSelected -> after -> selectedSubCategoryPos: $selectedSubCategoryPos")
            Log.i(vmTag, "onSubcatsSelected -> after ->selectedSubCategoryChildPos: $selectedSubCategoryChildPos")

            subCatsSetList[position].subCategoriesList?.forEach { it.isSelected = false }
            subCatsSetList[selectedSubCategoryPos!!].subCategoriesList!![selectedSubCategoryChildPos!!].isSelected =
                true
            // Drop the sub-category levels below the selected one
            if (position != subCatsSetList.size - 1) {
                // Indices are removed from the highest down so the lower ones stay valid. For
                // example, with 4 levels and position 1, the range 3 downTo 2 removes levels 3 and
                // 2 and leaves 2.
                val deleteRange = (subCatsSetList.size - 1) downTo (position + 1)
                if (position != subCatsSetList.size - 1 && deleteRange.first >= deleteRange.last) {
                    for (i in deleteRange) {
                        subCatsSetList.removeAt(i)
                    }
                }
            }

            if (catList.isNotEmpty()) {
                // The new level is numbered after the kept ones; for example, 2 kept levels make
                // it number 3.
                val setName = String.format(subCategoryText, subCatsSetList.size + 1)
                val subCategoriesSet = SubCategoriesSet(setName, catList.toMutableList())
                subCatsSetList.add(subCategoriesSet)
            }
            loadCatsList(position, selectProductId, isMainProductTypes = false)
            ldSetSubCategoriesList.postValue(subCatsSetList)
            ldSetSubCategoriesDecor.postValue(Unit)
        }
        // The request asks for the children of the clicked item, not of its level.
        loadSubCategories(childModel.id, onSuccess)
    }


    /**
     * Replaces the shown filter categories with the parsed list, then drops searchFilterParams, so
     * saved selections reach only the first parsed list. Errors are only logged.
     */
    private fun parseFilterCategoryList(list: MutableList<FilterCategory>) {
        val disposable = createFilterCatsParserObservable(list)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                Log.i(vmTag, "parseFilterCategoryList -> success -> list:$it")
                filterCatsList.clear()
                filterCatsList.addAll(it)
                setFilterCatsList.postValue(it)
                setFilterCatsDecorL.postValue(true)
                searchFilterParams = null
            }, {
                Log.i(vmTag, "parseFilterCategoryList -> error -> ${it.message}")
                it.printStackTrace()
            })
        connect(disposable)
    }

    /**
     * Works on the passed list in place: categories with null or empty params are removed, and the
     * same list, with saved selections applied, is emitted. The work runs on the io scheduler, and
     * the result is delivered on the main thread.
     */
    private fun createFilterCatsParserObservable(list: MutableList<FilterCategory>): Single<MutableList<FilterCategory>> {
        return Single.create<MutableList<FilterCategory>> { emitter ->
            try {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val params = iterator.next().params
                    if (params == null || params.isEmpty()) iterator.remove()
                }

                // This comes after the removal, so the saved selections are matched against the
                // filtered list.
                setInitialFilterCatsParams(list)
                if (!emitter.isDisposed) emitter.onSuccess(list)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Fetches filter categories for id. A 200 response with a body clears the shown list, selects
     * the type position when isMainProductTypes is true, then parses the body. A 200 response with
     * no body does nothing, and any other code shows an error message.
     */
    private fun loadCatsList(
        position: Int,
        id: Int,
        isMainProductTypes: Boolean = true
    ) {
        val requestBody = RequestBodyHelper.getRequestBodyText(id)
        val disposable = repository.getFilterCats(requestBody)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                Log.i(vmTag, "loadCatsList -> success: $it")
                if (it.code() == 200) {
                    it.body()?.let { catList ->
                        ldClearFilterCatsList.postValue(true)
                        if (isMainProductTypes) selectProductTypeL.postValue(position)
                        Log.i(vmTag, "parseFilterCategoryList -> subCatsSetList: $subCatsSetList ")
                        parseFilterCategoryList(catList.toMutableList())
                    }
                } else {
                    showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                }
            }, {
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
            })
        connect(disposable)
    }


    /**
     * Copies selections by id and skipped when a search text is set. A saved category or param
     * that the new list lacks is skipped, e.g. a colour that no product of a sub-category has.
     */
    private fun setInitialFilterCatsParams(list: List<FilterCategory>) {
        searchFilterParams?.filterCategoryList?.let { filterList ->
            if (searchFilterParams != null && searchFilterParams!!.searchText == null) {
                for (categoryOne in filterList) {
                    val category = list.firstOrNull { it.id == categoryOne.id } ?: continue
                    category.isSelected = categoryOne.isSelected
                    for (paramOne in categoryOne.params!!) {
                        // Params are matched by id only inside the matched category, so equal
                        // param ids in different categories stay apart.
                        category.params!!.firstOrNull { it.id == paramOne.id }?.isSelected = paramOne.isSelected
                    }
                }
            }
        }
    }

    /**
     * Builds level 1 from the children of selectProductId. The levels and sub-category positions
     * are reset only on success, and an empty result leaves no levels at all.
     */
    private fun loadInitialSubCategories() {
        val onSuccess = { catList: List<SubCategory> ->
            subCatsSetList.clear()
            selectedSubCategoryPos = null
            selectedSubCategoryChildPos = null
            if (catList.isNotEmpty()) {
                val setName = String.format(subCategoryText, subCatsSetList.size + 1)
                val subCategoriesSet = SubCategoriesSet(setName, catList.toMutableList())
                subCatsSetList.add(subCategoriesSet)
            }
            ldSetSubCategoriesList.postValue(subCatsSetList)
            ldSetSubCategoriesDecor.postValue(Unit)
        }
        loadSubCategories(selectProductId, onSuccess)
    }

    /**
     * Shared request wrapper that shows the progress bar while the request runs; on failure it
     * shows the error before calling onError. Both callbacks do nothing by default.
     */
    private fun loadSubCategories(
        catId: Int,
        onSuccess: (List<SubCategory>) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        val requestBody = RequestBodyHelper.getRequestBodyText(catId)
        val disposable = repository.getSubCategories(requestBody)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                onSuccess(it)
            }, {
                it.printStackTrace()
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                onError(it)
            })
        connect(disposable)
    }

    /**
     * Posts the Int of the bundle pair once, then drops the pair, so later reloads of the types
     * list don't select it again.
     */
    private fun parseInitialCategoryParams() {
        initialSelectedCategoryParams?.let {
            ldSelectInitialHomeCat.postValue(it.first)
            this.initialSelectedCategoryParams = null
        }
    }

}
