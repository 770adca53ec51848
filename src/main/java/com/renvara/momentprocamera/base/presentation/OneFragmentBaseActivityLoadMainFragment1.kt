/*
 * Mutable property reference bound to one OneFragmentBaseActivity, reading and writing its
 * mainFragment property through get and set.
 */
package com.renvara.momentprocamera.base.presentation

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OneFragmentBaseActivityLoadMainFragment1(receiver: OneFragmentBaseActivity) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (this.receiver as OneFragmentBaseActivity).mainFragment
    }

    /**
     * The cast throws for any value that is not a BaseFragment, null included.
     */
    override fun set(value: Any?) {
        (this.receiver as OneFragmentBaseActivity).mainFragment = value as BaseFragment
    }

    override val name: String get() {
        return "mainFragment"
    }

    /**
     * Owner, name and signature together identify the mainFragment getter on
     * OneFragmentBaseActivity.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OneFragmentBaseActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMainFragment()Lcom/renvara/momentprocamera/base/presentation/BaseFragment;"
    }
}
