package com.dorviren.medicinereminder

class HomeScreenItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
