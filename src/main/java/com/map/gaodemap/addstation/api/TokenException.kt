/*
 * Lets gaodemap code name the demo app's TokenException from this package.
 */
package com.map.gaodemap.addstation.api

typealias TokenException = com.hjq.demo.http.exception.TokenException
