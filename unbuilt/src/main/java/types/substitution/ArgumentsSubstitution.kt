/*
 * Maps type parameters to type arguments by position. A parameter's own index picks the argument,
 * and the match counts only if the parameter stored at that index has the same type constructor.
 * The list constructor copies into arrays and leaves approximateCaptured false.
 */
package types.substitution

import descriptors.TypeParameter

public class ArgumentsSubstitution : Substitution {

  private val typeParameters: Array<TypeParameter>

  public val parameters: Array<TypeParameter>
    get() = typeParameters

  private val typeArguments: Array<TypeArgument>

  public val arguments: Array<TypeArgument>
    get() = typeArguments

  private val approximateCaptured: Boolean

  public override fun approximateCapturedTypes(): Boolean = approximateCaptured

  public constructor(
    typeParameters: Array<TypeParameter>,
    arguments: Array<TypeArgument>,
    approximateCaptured: Boolean = false
  ) : super() {
    this.typeParameters = typeParameters
    this.typeArguments = arguments
    this.approximateCaptured = approximateCaptured
  }

  public constructor(parameters: List<TypeParameter>, arguments: List<TypeArgument>) :
    this(parameters.toTypedArray(), arguments.toTypedArray())

  // Only a type parameter at a known index, with the same type constructor, is replaced
  public override fun substitute(key: TypeRef): TypeArgument? {
    // A key whose classifier is not a type parameter is never substituted.
    val descriptor = key.typeConstructor().classifier() as? TypeParameter ?: return null
    val index = descriptor.index()
    // With parameters [T, U], key U at index 1 returns arguments[1]; a foreign parameter with
    // index 1 but another constructor returns null.
    if (index < typeParameters.size && typeParameters[index].typeConstructor() == descriptor.typeConstructor()) {
      return arguments[index]
    } else {
      return null
    }
  }

  /**
   * Depends on the arguments alone, not on the parameters.
   */
  public override fun isEmpty(): Boolean = arguments.isEmpty()
}
