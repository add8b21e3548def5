/*
 * Returns a value chosen by type when invoked. For type 0 it evaluates an expression on target and
 * returns Unit. For type 3 it passes target and an h1.c_2 holding one h1.f_2 to p2_2, then returns
 * its d result for i0_2 under the SavedStateHandlesVM key. Any other type returns target
 * unchanged.
 */
package app.viewmodel

import androidx.lifecycle.i0_2
import androidx.lifecycle.m0_2
import i.p2_2
import kotlin.jvm.internal.Lambda

public class ViewModelInitializer(val type: Int, val target: Any?) : Lambda<Any?>(0), () -> Any? {

    override fun invoke() : Any? {
        return when(type) {
            0 -> {
                when (type) {
                    0 -> (target as b0.g_2).e.a.javaClass
                    else -> (target as n3.c_2).g(b0.m_2.c)
                }
                Unit
            }
            3 -> {
                val array0 = ArrayList<h1.f_2>()
                array0.add(h1.f_2(i0_2::class.java))
                val cc = h1.c_2(*array0.toTypedArray())
                val itemm =  p2_2(target as m0_2, cc).d(i0_2::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM")
                itemm as i0_2
            }
            else -> target
        }
    }
}
