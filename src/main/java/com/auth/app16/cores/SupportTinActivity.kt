package com.auth.app16.cores

import androidx.appcompat.app.AppCompatActivity

/** Base of the SDK's activities. */
open class SupportTinActivity : AppCompatActivity()
