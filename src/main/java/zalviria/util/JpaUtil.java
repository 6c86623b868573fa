package zalviria.util;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

public class JpaUtil {

   /**
    * Método que busca o Path de um atributo, que pode ser um caminho com pontos
    * (ex: city.name)
    * 
    * @param root
    * @param attribute
    * @return o Path do atributo
    */
   @SuppressWarnings("unchecked")
   public static <X> Path<X> getPath(Path<?> root, String attribute) {

      Path<?> path = root;
      // The regex-escaped dot splits "city.name" into get("city") then get("name"). An attribute
      // with no dot gives a single get.
      for (String part : attribute.split("\\.")) {
         path = path.get(part);
      }
      // The cast is unchecked, so the caller's X is not checked against the attribute's real type.
      return (Path<X>) path;
   }

   /**
    * Método que verifica se a CriteriaQuery é da implementação EclipseLink
    * 
    * @param criteriaQuery
    * @return true se for EclipseLink
    */
   public static boolean isEclipseLink(CriteriaQuery<?> criteriaQuery) {
      // The test reads the class name, so the code does not need EclipseLink on the classpath to
      // compile.
      return criteriaQuery.getClass().getName().startsWith("org.eclipse.persistence");
   }

   /**
    * Método que conta as entidades que atendem à restrição da CriteriaQuery, cuja
    * seleção é o Root da Classe BOSSAQuery
    * 
    * @param entityManager
    * @param criteriaQuery
    * @return o total de entidades
    * @throws Exception
    */
   public static Long count(EntityManager entityManager, CriteriaQuery<?> criteriaQuery) throws Exception {

      try {
         CriteriaBuilder cb = entityManager.getCriteriaBuilder();
         CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
         // The selection must be a Root. Any other selection throws ClassCastException here.
         Root<?> root = (Root<?>) criteriaQuery.getSelection();

         // The count gets its own root of the same entity type. Its where clause is the caller's
         // restriction, which was built on the old root.
         countQuery.select(cb.count(countQuery.from(root.getJavaType())));
         // This renames the caller's root, so the caller sees the change. It gives the
         // restriction's paths the name the count root renders under, except in EclipseLink.
         if (!isEclipseLink(countQuery))
            root.alias("generatedAlias0");
         countQuery.where(criteriaQuery.getRestriction());

         return entityManager.createQuery(countQuery).getSingleResult();
      } catch (Exception e) {
         throw e;
      }
   }

}
