package com.lanrato.riversdk.handler

import com.lanrato.riversdk.ui.RequestHandler

/** The request handler of builds without a variant of their own. */
class DefaultRequestHandler : RequestHandler
