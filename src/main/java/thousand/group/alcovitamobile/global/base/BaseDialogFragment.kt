/*
 * Supplies the common lifecycle of the app's dialog screens. A subclass names its layout and its
 * view model class. Once the view exists, the base registers the view model as a lifecycle
 * observer and then calls initView, initLiveData and initController in that order, so the
 * controllers can rely on views and observers already being set up.
 */
package thousand.group.alcovitamobile.global.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A dialog screen: inflates layoutResId, gets its view model from Koin with the activity and
 * the arguments, observes it, then runs the hooks initView, initLiveData and initController.
 */
abstract class BaseDialogFragment<ViewModelType : BaseViewModel>(
    viewModelClass: KClass<ViewModelType>
) : DialogFragment() {

    var fragmentTag: String = this.javaClass.simpleName
    abstract var fragmentMainTag: String
    abstract var layoutResId: Int

    /**
     * Resolved lazily on first use, which is in onViewCreated, where requireActivity() no longer
     * throws; arguments may be null.
     */
    protected val viewModel: ViewModelType by viewModel(clazz = viewModelClass,
        parameters = { parametersOf(requireActivity(), arguments) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(viewModel)
        initView(savedInstanceState)
        initLiveData()
        initController()
    }

    override fun onDestroy() {
        viewModelStore.clear()
        super.onDestroy()
    }

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initLiveData()

    abstract fun initController()
}
