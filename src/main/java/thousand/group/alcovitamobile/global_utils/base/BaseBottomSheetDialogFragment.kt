/*
 * Base for bottom sheet fragments that inflate a layout chosen by the subclass and obtain, through
 * Koin, a view model of the class passed in. Once the view exists, the view model is registered as
 * a lifecycle observer. Then the subclass hooks initView, initLiveData and initController run in
 * that order.
 */
package thousand.group.alcovitamobile.global_utils.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import thousand.group.alcovitamobile.global.base.BaseViewModel

abstract class BaseBottomSheetDialogFragment<ViewModelType : BaseViewModel>(
    clazz: KClass<ViewModelType>
) : SuperBottomSheetFragment() {

    var fragmentTag = this.javaClass.simpleName!!
    abstract var fragmentMainTag: String
    abstract var layoutResId: Int

    /**
     * Resolved lazily on first access, with the host activity and the fragment arguments as
     * parameters. requireActivity throws if the fragment is not attached at that moment.
     */
    protected val viewModel: ViewModelType by viewModel(clazz = clazz,
        parameters = { parametersOf(requireActivity(), arguments) })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // layoutResId must already hold a valid layout when this runs.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(viewModel)
        initView(savedInstanceState)
        initLiveData()
        initController()
    }

    override fun onDestroy() {
        // Clearing the store before super.onDestroy calls clear on each view model it holds.
        viewModelStore.clear()
        super.onDestroy()
    }

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initController()

    abstract fun initLiveData()
}
