package app.vuid.sdk.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Screen whose content comes from a view binding: onCreate sets the root of inflateBinding() as the
 * content view and then calls initView.
 */
abstract class BaseBindingActivity : AppCompatActivity() {

    abstract fun inflateBinding(): ViewBinding

    open fun initView(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateBinding().also { viewBinding = it }.root)
        initView(savedInstanceState)
    }

    private var viewBinding: ViewBinding? = null

    fun getViewBinding(): ViewBinding? = viewBinding
}
