package com.app.render.script.core

/**
 * The render modes set their filters on the frame pump under this name.
 */
typealias RenderScriptProcessor = app.render.script.core.RenderScriptSurface
