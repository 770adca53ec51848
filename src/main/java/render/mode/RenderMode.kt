package render.mode

/**
 * The nodes in app.render.node name the render mode contract RenderMode.
 */
typealias RenderMode = BaseRenderMode
