package com.zenratro.obj

import com.zenratro.graphics.Frame

/**
 * The cut-out object, or null when there was nothing to cut.
 */
class CropResponse(val crop: Frame?)
