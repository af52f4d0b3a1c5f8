package model

/**
 * For each alias tag, the third-party data sources that may be asked about that alias.
 */
data class ThirdPartyDataRelations(val relations: Map<String, List<String>>)
