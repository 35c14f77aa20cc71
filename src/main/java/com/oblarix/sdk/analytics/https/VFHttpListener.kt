package com.oblarix.sdk.analytics.https

/** Request listener handed to the configurator. */
class VFHttpListener
