/*
 * Exception carrying a user-facing message; needLogin is set for 401 responses.
 */
package online.velsario.minerhub

class ApiError(message: String, val needLogin: Boolean = false) : Exception(message)
