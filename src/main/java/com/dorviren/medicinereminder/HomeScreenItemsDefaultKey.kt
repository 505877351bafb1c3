package com.dorviren.medicinereminder

object HomeScreenItemsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
