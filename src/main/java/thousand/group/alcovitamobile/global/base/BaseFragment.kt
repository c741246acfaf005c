/*
 * Gives every full screen the same start. The subclass names its layout and its view model class.
 * Once the view exists, the base registers the view model as a lifecycle observer and then runs
 * initView, initLiveData and initController in that order.
 */
package thousand.group.alcovitamobile.global.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A screen of an activity: inflates layoutResId, gets its view model from Koin with the activity and
 * the arguments, observes it, then runs the hooks initView, initLiveData and initController.
 */
abstract class BaseFragment<ViewModelType : BaseViewModel>(
    viewModelClass: KClass<ViewModelType>
) : Fragment() {

    var fragmentTag: String = this.javaClass.simpleName
    abstract var fragmentMainTag: String
    abstract var layoutResId: Int

    protected val viewModel: ViewModelType by viewModel(clazz = viewModelClass,
        parameters = { parametersOf(requireActivity(), arguments) })

    /**
     * The property fragmentTag already compiles to a JVM getter named getFragmentTag, so this
     * function takes another JVM name to avoid a signature clash; Kotlin callers still write
     * getFragmentTag().
     */
    @JvmName("fragmentTagName")
    fun getFragmentTag(): String = fragmentTag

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
