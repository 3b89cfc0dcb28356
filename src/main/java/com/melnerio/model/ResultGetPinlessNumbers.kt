package com.melnerio.model

class ResultGetPinlessNumbers {
    var numbers: Array<String>? = null
}
