/*
 * Spring Data repository for instances. It offers a transactional delete by id and a query that
 * returns the ids of all instances registered from a given PSM IP address.
 */
package org.pribedor.services.text.repo;

import java.util.List;

import javax.transaction.Transactional;

import org.pribedor.services.text.model.Instance;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

/**
 * Repository for {@link org.pribedor.services.text.model.Instance}
 */
public interface InstanceRepository extends Repository<Instance, Long> {
    Instance save(Instance instance);
    List<Instance> findAll();

    @Transactional
    @Modifying
    void deleteById(Long id);

    Instance findById(Long instanceid);

    /**
     * Returns ids only. An empty list means no instance was registered from that address.
     */
    @Query(value = "select i.id from Instance i where i.psmip=?1")
    List<Long> findByPsmip(String ip);
}
