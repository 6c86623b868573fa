/*
 * Walks an entity's getters by reflection and flattens its non-null simple-valued properties into
 * a map keyed by dotted paths such as address.city, starting from a list of attribute names on the
 * root entity. Nested non-simple, non-collection properties are followed recursively under a
 * longer path prefix. A static helper reads an entity class from a generic type argument two
 * superclass levels up.
 */
package zalviria.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Transient;

import org.apache.commons.lang3.text.WordUtils;
import org.reflections.ReflectionUtils;
import org.springframework.beans.BeanUtils;

public class ObjectUtil<T extends Serializable> {

   /**
    * With isSuperClass true, it handles atributos[index] on entity and then moves to the next
    * index; with false, it scans every public getter of entidadeAux under the current prefix.
    * Example: for atributos [name, address], name is stored as key name, then address is followed
    * into its object, giving keys such as address.city.
    */
   public Map<String, Object> mapAllAttributesFromObject(T entity, T entidadeAux, StringBuilder builderCampos, HashMap<String, Object> params,
         List<String> atributos, int index, boolean isSuperClass) throws Exception {

      try {

         Object obj = null;
         T entidadeFinal = null;
         Method[] metodos = null;
         if (isSuperClass) {
            metodos = new Method[1];
            // The getter must be declared directly on the entity's class, since an inherited one
            // throws NoSuchMethodException; an empty atributos list throws on get.
            metodos[0] = entity.getClass().getDeclaredMethod("get" + WordUtils.capitalize(atributos.get(index)));
            entidadeFinal = entity;
         } else {

            Set<Method> getters = ReflectionUtils.getAllMethods(entidadeAux.getClass(),
                  ReflectionUtils.withModifier(Modifier.PUBLIC), ReflectionUtils.withPrefix("get"));
            metodos = getters.toArray(new Method[getters.size()]);
            entidadeFinal = entidadeAux;
         }

         for (Method metodo : metodos) {

            // Getters marked @Transient, and those with no backing field or with a @Transient
            // field, are skipped; null values stay out of the map.
            if (BeanUtils.isSimpleValueType(metodo.getReturnType())) {
               if (!Collection.class.isAssignableFrom(metodo.getClass()) && !metodo.isAnnotationPresent(Transient.class)
                     && !isTransient(entidadeFinal.getClass(),
                           WordUtils.uncapitalize(metodo.getName().replaceFirst("get", "")))) {
                  obj = metodo.invoke(entidadeFinal);
                  if (obj != null) {
                     params.put(builderCampos.toString() + WordUtils.uncapitalize(metodo.getName().replaceFirst("get", "")), obj);
                  }
               }
               // A lone getter means a single requested simple attribute: the prefix is cleared
               // and the next attribute handled, which ends this call.
               if (metodos.length == 1) {            
                  builderCampos.delete(0, builderCampos.length());
                  if(index+1 <= atributos.size()-1) {
                     mapAllAttributesFromObject(entity, entity, builderCampos, params, atributos, index + 1, true);
                  }
                  return params;
               }
            }

         }

         for (Method metodo : metodos) {

            // Non-simple, non-collection properties recurse with a copied builder, so the caller's
            // prefix stays intact for the getters after this one.
            if (!Collection.class.isAssignableFrom(metodo.getReturnType())
                  && !metodo.isAnnotationPresent(Transient.class)
                  && !BeanUtils.isSimpleValueType(metodo.getReturnType())
                  && !isTransient(entidadeFinal.getClass(),
                        WordUtils.uncapitalize(metodo.getName().replaceFirst("get", "")))) {

               obj = metodo.invoke(entidadeFinal);
               if (obj != null) {
                  StringBuilder builderAtributo = new StringBuilder(builderCampos).append(WordUtils.uncapitalize(metodo.getName().replaceFirst("get", ""))+".");
                  mapAllAttributesFromObject(entity, (T) obj, builderAtributo, params, atributos, index, false);
               }

            }
         }
         // Nested calls keep the same index with isSuperClass false, so only the top-level chain
         // moves on to the next attribute.
         if (index == atributos.size() - 1) {
            return params;
         }
         if(isSuperClass && index+1 <= atributos.size()-1) {
            builderCampos.delete(0, builderCampos.length());
            mapAllAttributesFromObject(entity, entity, builderCampos, params, atributos, index + 1, true);
         }
         return params;

      } catch (Exception e) {
         throw e;
      }


   }

   /**
    * Método que verifica se o getter não é de um atributo persistente: não há
    * campo com o nome na classe nem nas superclasses, ou o campo é @Transient
    * 
    * @param clazz
    * @param atributo
    * @return true se não houver campo ou se ele for @Transient
    */
   private static boolean isTransient(Class<?> clazz, String atributo) {
      Field field = org.springframework.util.ReflectionUtils.findField(clazz, atributo);
      return field == null || field.isAnnotationPresent(Transient.class);
   }

   /**
    * Takes clazz's superclass, reads the first type argument of that class's generic superclass
    * and creates an instance of it, so the type needs a public no-argument constructor. Example:
    * if clazz extends A and A extends B<E>, the result is E's name. A non-parameterized superclass
    * throws ClassCastException.
    */
   @SuppressWarnings("rawtypes")
   public static String getCanonicalNameForTypeGenerics(Class<?> clazz) throws Exception {

      try {
         Class<?> entityClass = (Class<?>) ((ParameterizedType) ((Class) clazz.getAnnotatedSuperclass()
               .getType()).getGenericSuperclass()).getActualTypeArguments()[0];
         Object obj = entityClass.newInstance();
         return obj.getClass().getName();

      } catch (Exception e) {
         throw e;
      }

   }

}
