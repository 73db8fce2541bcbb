package com.k4.k4protv.activity

import coil.request.ImageRequest

/**
 * Load events of the backdrop image; none is acted on, as with the inline listeners of the other
 * backdrop requests.
 */
class BackdropListener : ImageRequest.Listener
