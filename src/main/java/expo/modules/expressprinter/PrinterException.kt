/*
 * Represents printer errors as Expo coded exceptions that carry only a message.
 */
package expo.modules.expressprinter

import expo.modules.kotlin.exception.CodedException

class PrinterException(message: String) : CodedException(message)
