package com.lanrato.riversdk.ui

/**
 * The type of the handler a UI adapter gives the account screens for their requests
 * (UIAdapter.createRequestHandler); a variant's adapter returns its own.
 */
interface RequestHandler
